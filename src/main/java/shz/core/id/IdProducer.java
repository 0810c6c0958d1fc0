/*
 * Generic contract: next() hands out a new ID, and analyze(id) turns an ID into a value of type R.
 */
package shz.core.id;

/**
 * ID生成器
 */
public interface IdProducer<T, R> {

    T next();

    R analyze(T id);
}
