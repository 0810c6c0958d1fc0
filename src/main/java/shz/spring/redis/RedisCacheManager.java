/*
 * Builds one RedisTemplate with string keys and values stored as text, and publishes it through a
 * static field so code outside the container can reach it.
 */
package shz.spring.redis;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * redis缓存管理，提供共用的RedisTemplate
 */
public class RedisCacheManager {

    private static RedisTemplate<String, Object> template;

    public RedisCacheManager(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> t = new RedisTemplate<>();
        t.setConnectionFactory(factory);
        t.setKeySerializer(RedisSerializer.string());
        // Plain text, so INCRBY works on numbers.
        t.setValueSerializer(new GenericToStringSerializer<>(Object.class));
        // The template is created by hand rather than as a bean, so it has to be initialized here.
        t.afterPropertiesSet();
        // Each new manager replaces the shared template, and getTemplate() returns null until one
        // has been built.
        template = t;
    }

    public static RedisTemplate<String, Object> getTemplate() {
        return template;
    }
}
