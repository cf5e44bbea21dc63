/*
 * Builds CDI beans by reflection and keeps one instance of each. On first use, get creates the
 * instance under a lock. create either calls the producer, or runs constructor injection, then
 * field injection from the topmost superclass down, then @PostConstruct methods in that same
 * order. Each injection point goes through resolve: @ConfigProperty comes from the MicroProfile
 * config, and everything else comes from Arc.container(). getTypes and getQualifiers describe the
 * bean for lookup.
 */
package io.quarkus.arc.setup;

import io.quarkus.arc.Arc;
import io.quarkus.arc.ArcContainer;
import io.quarkus.arc.InjectableBean;
import io.smallrye.config.SmallRyeConfig;
import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.config.inject.ConfigProperty;

import javax.annotation.PostConstruct;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;
import javax.inject.Qualifier;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * A bean made as its CDI annotations ask, in the place of the _Bean class that ArC's build would
 * generate: the {@code @Inject} constructor, then the {@code @Inject} fields (superclass first),
 * then the {@code @PostConstruct} methods. The program holds one instance of it.
 */
public class ReflectiveBean<T> implements InjectableBean<T> {

    private final Class<T> beanClass;
    private final Supplier<T> producer;
    /**
     * It is volatile so that get's unlocked null check sees an instance fully published by another
     * thread.
     */
    private volatile T instance;

    public ReflectiveBean(Class<T> beanClass) {
        this(beanClass, null);
    }

    // The bean of a producer method: its instance comes from the producer.
    public ReflectiveBean(Class<T> beanClass, Supplier<T> producer) {
        this.beanClass = beanClass;
        this.producer = producer;
    }

    @Override
    public String getIdentifier() {
        return beanClass.getName();
    }

    @Override
    public Class<?> getBeanClass() {
        return beanClass;
    }

    @Override
    public Set<Type> getTypes() {
        Set<Type> types = new HashSet<>();
        // Collects the class, every superclass up to and including Object, and all their
        // interfaces, each added once.
        addTypes(beanClass, types);
        return types;
    }

    @Override
    public Set<Annotation> getQualifiers() {
        Set<Annotation> qualifiers = qualifiers(beanClass.getAnnotations()).collect(Collectors.toSet());
        // A bean with no qualifier annotation counts as @Default, and one with any qualifier does
        // not. Either way it is always @Any.
        if (qualifiers.isEmpty()) {
            qualifiers.add(Default.Literal.INSTANCE);
        }
        qualifiers.add(Any.Literal.INSTANCE);
        return qualifiers;
    }

    @Override
    public T get(CreationalContext<T> context) {
        // The null check is repeated inside the lock, so two threads racing on the first get
        // create only one instance. Later calls skip the lock entirely.
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create(context);
                }
            }
        }
        return instance;
    }

    @Override
    public T create(CreationalContext<T> context) {
        // A producer bean skips constructor selection, injection and callbacks altogether.
        if (producer != null) {
            return producer.get();
        }
        try {
            // The @Inject constructor, else the one without parameters.
            Constructor<?> constructor = null;
            // The first parameterless constructor is kept until an @Inject constructor is found,
            // which replaces it. For example, if the order is [(), @Inject], the second
            // constructor wins. If the order is [@Inject, ()], the parameterless one is skipped
            // because one is already chosen.
            for (Constructor<?> candidate : beanClass.getDeclaredConstructors()) {
                if (candidate.isAnnotationPresent(Inject.class) || (constructor == null && candidate.getParameterCount() == 0)) {
                    constructor = candidate;
                }
            }
            Object[] arguments = new Object[constructor.getParameterCount()];
            for (int i = 0; i < arguments.length; i++) {
                // Each parameter is resolved with its own annotations, so a @ConfigProperty or a
                // qualifier applies only to that parameter.
                arguments[i] = resolve(constructor.getGenericParameterTypes()[i], constructor.getParameterAnnotations()[i]);
            }
            T bean = beanClass.cast(accessible(constructor).newInstance(arguments));
            // push adds to the head of the deque, so iteration starts just below Object and ends
            // at beanClass. For C extends B extends A, the order is A, B, C.
            Deque<Class<?>> hierarchy = new ArrayDeque<>();
            for (Class<?> type = beanClass; type != Object.class; type = type.getSuperclass()) {
                hierarchy.push(type);
            }
            // Superclass fields are set before subclass fields, and every field is set before any
            // @PostConstruct runs, so a callback can rely on all injected fields.
            for (Class<?> type : hierarchy) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        accessible(field).set(bean, resolve(field.getGenericType(), field.getAnnotations()));
                    }
                }
            }
            // Callbacks are invoked with no arguments, superclass callbacks first.
            for (Class<?> type : hierarchy) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(PostConstruct.class)) {
                        accessible(method).invoke(bean);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + beanClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    // What an injection point gets: a config value, a selection, the bean manager, or a bean.
    private static Object resolve(Type type, Annotation[] annotations) {
        Class<?> rawType = rawType(type);
        for (Annotation annotation : annotations) {
            if (annotation instanceof ConfigProperty) {
                ConfigProperty property = (ConfigProperty) annotation;
                SmallRyeConfig config = (SmallRyeConfig) ConfigProvider.getConfig();
                // MethodType.wrap turns a primitive into its box, for example int into Integer, so
                // the config lookup gets a class; reference types pass through unchanged.
                Class<Object> valueType = (Class<Object>) MethodType.methodType(rawType).wrap().returnType();
                // When the property is not set, the annotation's defaultValue text is converted to
                // the same type.
                return config.getOptionalValue(property.name(), valueType)
                        .orElseGet(() -> config.convert(property.defaultValue(), valueType));
            }
        }
        ArcContainer container = Arc.container();
        // Only annotations that are themselves marked @Qualifier are used for the lookup.
        Annotation[] qualifiers = qualifiers(annotations).toArray(Annotation[]::new);
        if (rawType == Instance.class) {
            // Instance<X> becomes a selection of X's raw type with the point's qualifiers. For
            // example, Instance<List<String>> selects List.
            return container.select(rawType(((ParameterizedType) type).getActualTypeArguments()[0]), qualifiers);
        }
        if (rawType == BeanManager.class) {
            return container.beanManager();
        }
        // Any other point is looked up by raw type and qualifiers and resolved immediately, so a
        // dependency is created while this bean is being created.
        return container.instance(rawType, qualifiers).get();
    }

    private static java.util.stream.Stream<Annotation> qualifiers(Annotation[] annotations) {
        return Arrays.stream(annotations).filter(annotation -> annotation.annotationType().isAnnotationPresent(Qualifier.class));
    }

    private static Class<?> rawType(Type type) {
        // Type arguments are dropped, so List<String> gives List.
        return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    private static void addTypes(Class<?> type, Set<Type> types) {
        // A false return from add stops the walk at a type already seen, such as an interface
        // reached twice. The null superclass ends the walk above Object.
        if (type != null && types.add(type)) {
            addTypes(type.getSuperclass(), types);
            for (Class<?> implemented : type.getInterfaces()) {
                addTypes(implemented, types);
            }
        }
    }

    private static <A extends AccessibleObject> A accessible(A member) {
        // This lets the constructors, fields and methods used by create be used even when they are
        // private.
        member.setAccessible(true);
        return member;
    }
}
