/*
 * Holds back callbacks until the Spring context refreshes. While no context is known, set() queues
 * each callback. The refresh event stores the context, then runs and clears the queue. Any set()
 * call after that runs its callback at once with the stored context.
 */
package shz.spring;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * spring容器，容器刷新后执行回调
 */
public class BeanContainer implements ApplicationListener<ContextRefreshedEvent> {

    private static ApplicationContext context;

    private static final List<Consumer<ApplicationContext>> callbacks = new ArrayList<>();

    public static synchronized void set(Consumer<ApplicationContext> callback) {
        if (context == null) callbacks.add(callback);
        else callback.accept(context);
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The class lock is shared with set(), so a callback can't slip into the list between the
        // drain and clear() and then never run.
        synchronized (BeanContainer.class) {
            context = event.getApplicationContext();
            callbacks.forEach(c -> c.accept(context));
            callbacks.clear();
        }
    }
}
