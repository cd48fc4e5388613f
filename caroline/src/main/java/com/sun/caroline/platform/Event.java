package com.sun.caroline.platform;

import java.io.Serializable;

/**
 * Something that happened to a grid resource, as read from an {@link EventStream}.
 */
public interface Event {

    /**
     * The kind of an event. Types are equal when their names are, so a type made on the grid
     * equals the constant of the same name after serialization.
     */
    public static final class Type implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String name;

        /**
         * The name must not be null, because equals and hashCode use it without a check.
         */
        public Type(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Type is final, so comparing names alone keeps equals symmetric.
            return (o instanceof Type) && ((Type) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Returns the resource, in the state it had just after the event.
     *
     * @return the resource of this event
     */
    Resource getResource();

    /**
     * Returns the type of this event.
     *
     * @return the type of this event
     */
    Type getType();
}
