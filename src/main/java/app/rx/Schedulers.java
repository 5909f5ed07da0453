package app.rx;

import d9.c0_2;

import h9.q_2;

import java.util.concurrent.Executor;

import v9.m_2;
import v9.n_2;
import v9.o_2;

/**
 * 한번의 초기화만으로 rx Scheduler들을 단순화시킴
 */
final public class Schedulers {

    /**
     * Each scheduler is fixed once at class load. Its supplier hands over a holder's instance, and
     * the JVM does not build that holder until its get() first runs.
     */
    static final c0_2 singleScheduler = ca.a_2.initSingleScheduler(new SingleSupplier());
    static final c0_2 computationScheduler = ca.a_2.initComputationScheduler(new ComputationSupplier());
    static final c0_2 ioScheduler = ca.a_2.initIoScheduler(new IoSupplier());
    /**
     * Trampoline skips the ca.a_2 init and on* hooks, and trampoline() returns this field
     * unchanged.
     */
    static final c0_2 trampolineScheduler = o_2.instance();
    static final c0_2 newThreadScheduler = ca.a_2.initNewThreadScheduler(new NewThreadSupplier());

    /**
     * Same as from(executor, false, false).
     */
    public static c0_2 from(Executor executor) {
        return new v9.d_2(executor, false, false);
    }

    static final class SingleSupplier implements q_2<c0_2> {
        @Override public c0_2 get() { return SingleHolder.instance; }
    }

    static final class SingleHolder {
        static final c0_2 instance = new n_2();
    }

    static final class ComputationSupplier implements q_2<c0_2> {
        @Override public c0_2 get() { return ComputationHolder.instance; }
    }

    static final class ComputationHolder {
        static final c0_2 instance = new v9.b_2();
    }


    static final class IoSupplier implements q_2<c0_2> {
        @Override public c0_2 get() { return IoHolder.instance; }
    }

    static final class IoHolder {
        static final c0_2 instance = new v9.f_2();
    }




    static final class NewThreadSupplier implements q_2<c0_2> {
        @Override public c0_2 get() { return NewThreadHolder.instance; }
    }

    static final class NewThreadHolder {
        static final c0_2 instance = new v9.g_2();
    }

    /**
     * Goes through the accessors rather than the fields, so each hook's result is what gets g()
     * called on it, followed by m_2.start().
     */
    public static void start() {
        computation().g();

        io().g();

        newThread().g();

        single().g();

        trampoline().g();

        m_2.start();
    }

    /**
     * Calls f() on the same schedulers in the same order as start(), ending with m_2.shutdown().
     */
    public static void shutdown() {
        computation().f();

        io().f();

        newThread().f();

        single().f();

        trampoline().f();

        m_2.shutdown();
    }

    public static c0_2 from(Executor executor, boolean interruptibleWorker) {
        return new v9.d_2(executor, interruptibleWorker, false);
    }

    public static c0_2 from(Executor executor, boolean interruptibleWorker, boolean fifoMode) {
        return new v9.d_2(executor, interruptibleWorker, fifoMode);
    }

    /**
     * Each call passes the stored field through its ca.a_2 hook again. The caller gets the hook's
     * result, not necessarily the field.
     */
    public static c0_2 computation() {
        return ca.a_2.onComputationScheduler(computationScheduler);
    }



    public static c0_2 io() {
        return ca.a_2.onIoScheduler(ioScheduler);
    }

    public static c0_2 newThread() {
        return ca.a_2.onNewThreadScheduler(newThreadScheduler);
    }


    public static c0_2 single() {
        return ca.a_2.onSingleScheduler(singleScheduler);
    }

    public static c0_2 trampoline() {
        return trampolineScheduler;
    }
}
