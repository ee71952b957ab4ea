package unnamed;

import static org.junit.Assert.*;

import kotlin.KotlinNullPointerException;
import org.junit.Test;

public class ThrowableWrapperTest {

    static class Throwing extends Exception {
        public Throwing(Throwable cause) {
            throw new IllegalStateException();
        }
    }

    @Test
    public void wrapsThroughEachConstructorForm() throws Exception {
        Exception e = new Exception("boom");
        Throwable t0 = new ThrowableWrapper(0, RuntimeException.class.getConstructor(String.class, Throwable.class)).invoke(e);
        Throwable t1 = new ThrowableWrapper(1, RuntimeException.class.getConstructor(Throwable.class)).invoke(e);
        Throwable t2 = new ThrowableWrapper(2, IllegalStateException.class.getConstructor(String.class)).invoke(e);
        Throwable t3 = new ThrowableWrapper(3, IllegalStateException.class.getConstructor()).invoke(e);
        assertEquals("boom", t0.getMessage());
        assertEquals("boom", t2.getMessage());
        for (Throwable t : new Throwable[]{t0, t1, t2, t3}) {
            assertSame(e, t.getCause());
        }
        assertNull(new ThrowableWrapper(1, Throwing.class.getConstructor(Throwable.class)).invoke(e));
    }

    @Test(expected = KotlinNullPointerException.class)
    public void rejectsCaseOutsideRange() throws Exception {
        new ThrowableWrapper(4, RuntimeException.class.getConstructor()).invoke(new Exception());
    }
}
