package app.rx;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Container class for attaching a time information to a value.
 *
 */
public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        // value and unit are never null, so equals, hashCode and toString use them without null
        // checks.
        this.value = Objects.requireNonNull(value, "value is null");
        this.time = time;
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof Timed) {
            Timed<?> v = (Timed<?>)o;
            return Objects.equals(value, v.value)
                    && time == v.time
                    && Objects.equals(unit, v.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal Timed objects get equal
        // hashes.
        int h = value.hashCode();
        h = h * 31 + (int)(time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();
        return h;
    }

    /**
     * Returns the time value.
     * @return the time value
     */
    public long getTime() {
        return time;
    }

    /**
     * Returns the contained value.
     * @return the contained value
     */
    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
