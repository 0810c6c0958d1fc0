/*
 * Hands out int IDs from a local array that is refilled by atomically raising a shared Redis
 * counter by the batch size, so each refill reserves a distinct block. The counter is seeded with
 * initialValue only if the key is absent, either at construction or inside a BeanContainer
 * callback that fetches the template.
 */
package shz.spring.redis;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.data.redis.core.RedisTemplate;

import shz.core.id.IdProducer;
import shz.spring.BeanContainer;

/**
 * redis自增int类型ID生成器，每次去redis取一批，默认1024一个批次<br>
 * key: STRING:REDIS_INT_ID
 *
 */
public class RedisIntIdProducer implements IdProducer<Integer, Object> {

    private RedisTemplate<String, Object> template;

    private final String key = "STRING:REDIS_INT_ID";

    private final int batchSize;

    private final int[] pool;

    private final AtomicInteger currentIdx = new AtomicInteger();

    public RedisIntIdProducer(int batchSize, RedisTemplate<String, Object> template) {
        this.batchSize = batchSize;
        this.pool = new int[batchSize];
        this.template = template;
        init();
    }

    public RedisIntIdProducer(RedisTemplate<String, Object> template) {
        this(1024, template);
    }

    public RedisIntIdProducer(int batchSize) {
        this.batchSize = batchSize;
        this.pool = new int[batchSize];
        BeanContainer.set((b) -> {
            this.template = RedisCacheManager.getTemplate();
            init();
        });
    }

    public RedisIntIdProducer() {
        this(1024);
    }

    private void init() {
        template.opsForValue().setIfAbsent(key, initialValue());
    }

    protected int initialValue() {
        return 10000;
    }

    @Override
    public final synchronized Integer next() {
        if (currentIdx.get() <= 0) {
            synchronized (this) {
                if (currentIdx.get() <= 0) {
                    // The returned value is the top of the reserved block: from 10000 with batch
                    // 1024 it returns 11024, and the loop below fills pool with 10001..11024.
                    Long increment = template.opsForValue().increment(key, batchSize);
                    Objects.requireNonNull(increment, "redis自增id失败");
                    // Throws ArithmeticException once the counter leaves int range.
                    int max = Math.toIntExact(increment);
                    currentIdx.set(batchSize);
                    for (int i = batchSize - 1; i >= 0; i--) {
                        pool[i] = max--;
                    }
                }
            }
        }
        // A count of 1024 reads index 0 and a count of 1 reads index 1023, so IDs go out in
        // ascending order; reaching 0 triggers the next refill.
        return pool[batchSize - currentIdx.getAndDecrement()];
    }

    @Override
    public final Object analyze(Integer unused) {
        return null;
    }
}
