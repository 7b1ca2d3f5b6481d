// Stand-in for Forge's EventBus: in-order dispatch by event type, priority, cancellation and generic filters.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, int seq, Consumer<Event> call) { }

    private final Class<?> markerType;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Object, Boolean> registered = new IdentityHashMap<>();
    private final Map<Class<?>, List<Listener>> cache = new ConcurrentHashMap<>();

    /** markerType: the type every listened event must have (IModBusEvent for a mod bus, Event for the game bus). */
    public EventBus(Class<?> markerType) { this.markerType = markerType; }

    @Override
    public void register(Object target) {
        if (registered.put(target, Boolean.TRUE) != null) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        for (Method m : clazz.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
            SubscribeEvent sub = findAnnotation(clazz, m);
            if (sub == null) continue;
            if (m.getParameterCount() != 1)
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation. It has " + m.getParameterCount() + " arguments, but event handler methods require a single argument only.");
            Class<?> type = m.getParameterTypes()[0];
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(type) && m.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
                Type arg = p.getActualTypeArguments()[0];
                generic = arg instanceof ParameterizedType pa ? pa.getRawType() : arg instanceof WildcardType ? null : arg;
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            addListener(type, generic, sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e), m.toString());
        }
    }

    // The annotation may sit on an overridden declaration in a superclass, as Forge accepts.
    private static SubscribeEvent findAnnotation(Class<?> clazz, Method m) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                SubscribeEvent s = c.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(SubscribeEvent.class);
                if (s != null) return s;
            } catch (NoSuchMethodException ignored) { }
        }
        return null;
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            // The listener's exception is rethrown unchanged; Forge's bus also rethrows it, but
            // first passes it to the bus's exception handler, which logs it by default.
            throw EventBus.<RuntimeException>sneaky(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> X sneaky(Throwable t) throws X { throw (X) t; }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class)
            throw new IllegalStateException("Failed to resolve consumer event type: " + consumer);
        addListener(type, null, EventPriority.NORMAL, false, e -> ((Consumer<Event>) consumer).accept(e), consumer.toString());
    }

    private synchronized void addListener(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, String what) {
        if (!Event.class.isAssignableFrom(type))
            throw new IllegalArgumentException("Listener " + what + " takes an argument that is not an Event subtype: " + type);
        if (!markerType.isAssignableFrom(type))
            throw new IllegalArgumentException("Listener " + what + " takes an argument that is not a subtype of the base type " + markerType);
        listeners.add(new Listener(type, generic, priority, receiveCanceled, listeners.size(), call));
        cache.clear();
    }

    @Override
    public boolean post(Event event) {
        Type generic = event instanceof GenericEvent<?> g ? g.getGenericType() : null;
        for (Listener l : listenersFor(event.getClass())) {
            if (l.generic != null && !l.generic.equals(generic)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.call.accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    // Forge order: by priority; within one priority the listeners of a supertype come before those of a subtype.
    private List<Listener> listenersFor(Class<?> eventClass) {
        List<Listener> found = cache.get(eventClass);
        if (found != null) return found;
        synchronized (this) {
            found = new ArrayList<>();
            for (Listener l : listeners) if (l.type.isAssignableFrom(eventClass)) found.add(l);
            found.sort(Comparator.comparingInt((Listener l) -> l.priority.ordinal()).thenComparingInt(l -> depth(l.type)).thenComparingInt(Listener::seq));
            cache.put(eventClass, found);
            return found;
        }
    }

    private static int depth(Class<?> c) {
        int d = 0;
        for (; c != null; c = c.getSuperclass()) d++;
        return d;
    }
}
