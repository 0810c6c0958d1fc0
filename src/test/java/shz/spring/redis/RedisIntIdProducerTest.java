/*
 * Tests RedisIntIdProducer against a Redis server through the template created when the static
 * block starts a Spring context. The tests cover distinct IDs under parallel calls, a producer
 * made before the context exists, and a value past int range.
 */
package shz.spring.redis;

import static org.junit.Assert.assertEquals;

import java.util.stream.IntStream;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;

import shz.spring.BeanContainer;

public class RedisIntIdProducerTest {

    private static final String KEY = "STRING:REDIS_INT_ID";

    // Waits for the context below to refresh.
    private static final RedisIntIdProducer early = new RedisIntIdProducer(2);

    static {
        new AnnotationConfigApplicationContext(LettuceConnectionFactory.class, RedisCacheManager.class, BeanContainer.class);
    }

    /**
     * This is set per test instance, after the static block's refresh has already built the
     * template.
     */
    private final RedisTemplate<String, Object> template = RedisCacheManager.getTemplate();

    @Test
    public void templateHandedIn() {
        template.delete(KEY);
        RedisIntIdProducer producer = new RedisIntIdProducer(2, template);
        // With the key deleted, the first ID is 10001, and after 4000 more distinct IDs the next
        // one is 14002.
        assertEquals(10001, (int) producer.next());
        assertEquals(4000, IntStream.range(0, 4000).parallel().map(i -> producer.next()).distinct().count());
        assertEquals(14002, (int) producer.next());
    }

    @Test
    public void createdBeforeContext() {
        // The key is set after the context is up, so early's first ID, 50001, shows it reads the
        // same counter.
        template.opsForValue().set(KEY, 50000);
        assertEquals(50001, (int) early.next());
    }

    @Test(expected = ArithmeticException.class)
    public void pastIntRange() {
        // The next increment from Integer.MAX_VALUE - 1 is expected to leave int range and throw.
        template.opsForValue().set(KEY, Integer.MAX_VALUE - 1);
        new RedisIntIdProducer(2, template).next();
    }
}
