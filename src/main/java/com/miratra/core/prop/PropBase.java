/*
 * Base for settings declared by annotation. The constructor reflectively reads key, def,
 * alternates and any extra attributes, fills the ordered name list and records the instance in a
 * static registry. Subclasses resolve their value lazily from that name list and cache it with
 * setRawValue. resetAll clears every cache so the next read goes back to the settings.
 */
package com.miratra.core.prop;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import norterex.Check;
import norterex.CommitNetException;
import norterex.StringUtils;

public abstract class PropBase {

    /**
     * Holds every successfully constructed instance; access is synchronized on the list itself.
     * resetAll never removes entries, so registered props stay reachable.
     */
    private static final List registry = new ArrayList();
    private final String key;
    protected final List names = new ArrayList();
    /**
     * loaded tells "not read yet" apart from "read and absent", which is loaded with a null value.
     * Both fields are volatile, so a reset or a load on one thread is seen by readers on other
     * threads.
     */
    private volatile boolean loaded;
    @Nullable
    private volatile Object value;


    public static void resetAll() {
        List list = registry;
        synchronized (list) {
            Iterator iterator = registry.iterator();

            while (iterator.hasNext()) {
                PropBase prop = (PropBase) iterator.next();
                prop.loaded = false;
                prop.value = null;
            }

        }
    }

    /**
     * Runs before subclass field initializers, so setDefault and applyAttribute must not depend on
     * subclass state. Annotations are looked for first on the extends clause and then on the class
     * itself. Only annotations whose type is defaultAnnClass or one of its supertypes are read.
     */
    protected PropBase(Class defaultAnnClass) {
        try {
            String name = null;
            Annotation[] interfaces = this.getClass().getAnnotatedSuperclass().getAnnotations();
            if (interfaces.length == 0) {
                interfaces = this.getClass().getAnnotations(); // some holders carry it on their own declaration
            }

            for (Annotation ann : interfaces) {
                Class type = ann.annotationType();
                if (type.isAssignableFrom(defaultAnnClass)) {
                    // getDeclaredMethods has no guaranteed order, so key, def and the other
                    // attributes may be applied in any order relative to each other.
                    for (Method prop : type.getDeclaredMethods()) {
                        String name2 = prop.getName();
                        Object val = prop.invoke(ann);
                        switch (name2) {
                            case "key":
                                name = (String) Check.notNull((Object) ((String) val));
                                break;
                            case "desc":
                                break;
                            case "def":
                                this.setDefault(val);
                                break;
                            case "alternates":
                                // Accepts a String[] (joined with ", ") or a single String, then
                                // splits on ", " and skips empty parts. Each name is inserted at
                                // index 0, so "a, b" ends up as [b, a].
                                List nn = StringUtils.split(val instanceof String[] ? String.join(", ", (String[]) val) : (String) val, ", ", false);
                                Iterator entries = nn.iterator();

                                while (entries.hasNext()) {
                                    String en = (String) entries.next();
                                    if (en.length() != 0) {
                                        this.names.add(0, en);
                                    }
                                }
                                break;
                            default:
                                this.applyAttribute(name2, val);
                        }
                    }
                }
            }

            // A missing key aborts construction. The key goes in front of the alternates: key "k"
            // with alternates "a, b" yields [k, b, a], the order in which subclasses look values
            // up.
            if (name == null) {
                throw new CommitNetException();
            } else {
                this.key = name;
                this.names.add(0, name);
            }
        } catch (IllegalArgumentException e) {
            throw new CommitNetException(e);
        } catch (IllegalAccessException e) {
            throw new CommitNetException(e);
        } catch (InvocationTargetException e) {
            throw new CommitNetException(e);
        }

        // Registration happens only after parsing succeeds, so a constructor that throws leaves no
        // registry entry.
        synchronized (registry) {
            registry.add(this);
        }
    }

    protected abstract void setDefault(Object obj);

    protected void applyAttribute(String n, Object v) {
    }

    protected final boolean isLoaded() {
        return this.loaded;
    }

    @Nullable
    protected final Object getRawValue() {
        return this.value;
    }

    /**
     * value is written before loaded. A reader that sees loaded as true through the volatile read
     * is therefore guaranteed to see the matching value.
     */
    protected final void setRawValue(@Nullable Object newValue) {
        this.value = newValue;
        this.loaded = true;
    }

}
