/*
 * Holds one shared instance of each standard RxJava scheduler and returns them through
 * RxJavaPlugins hooks. Each static field is built at class load by passing a supplier to the
 * matching init hook, and each supplier reads a holder class whose instance is created only when
 * the supplier is called. The accessors apply the on* hooks on every call. start() and shutdown()
 * walk the same five schedulers through those accessors before the pool factory. The from()
 * overloads wrap an Executor in a new ExecutorScheduler on each call.
 */
package app.rx;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.functions.Supplier;

import java.util.concurrent.Executor;

import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * 한번의 초기화만으로 rx Scheduler들을 단순화시킴
 */
final public class Schedulers {

    /**
     * Static fields initialize in declaration order, so loading this class runs the single,
     * computation, io and newThread init hooks in that order.
     */
    static final Scheduler singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
    static final Scheduler computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
    static final Scheduler ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());
    /**
     * Trampoline skips the RxJavaPlugins init and on* hooks, and trampoline() returns this field
     * unchanged.
     */
    static final Scheduler trampolineScheduler = TrampolineScheduler.instance();
    static final Scheduler newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());

    /**
     * Both flags are off: workers are not interruptible and fifoMode is false, the same as
     * from(executor, false, false).
     */
    public static Scheduler from(Executor executor) {
        return new ExecutorScheduler(executor, false, false);
    }

    /**
     * Holder idiom: SingleHolder is initialized, and its scheduler constructed, only when get()
     * first touches it, so an init hook that never calls get() creates no scheduler.
     */
    static final class SingleSupplier implements Supplier<Scheduler> {
        @Override public Scheduler get() { return SingleHolder.instance; }
    }

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class ComputationSupplier implements Supplier<Scheduler> {
        @Override public Scheduler get() { return ComputationHolder.instance; }
    }

    static final class ComputationHolder {
        /**
         * ComputationScheduler is constructed during this holder's class initialization, on the
         * thread that first calls ComputationSupplier.get().
         */
        static final Scheduler instance = new ComputationScheduler();
    }


    static final class IoSupplier implements Supplier<Scheduler> {
        @Override public Scheduler get() { return IoHolder.instance; }
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }




    static final class NewThreadSupplier implements Supplier<Scheduler> {
        @Override public Scheduler get() { return NewThreadHolder.instance; }
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    /**
     * Goes through the accessors rather than the fields, so each hook's result is what gets start()
     * called on it, followed by SchedulerPoolFactory.start().
     */
    public static void start() {
        computation().start();

        io().start();

        newThread().start();

        single().start();

        trampoline().start();

        SchedulerPoolFactory.start();
    }

    /**
     * Calls shutdown() on the same schedulers in the same order as start(), ending with SchedulerPoolFactory.shutdown().
     */
    public static void shutdown() {
        computation().shutdown();

        io().shutdown();

        newThread().shutdown();

        single().shutdown();

        trampoline().shutdown();

        SchedulerPoolFactory.shutdown();
    }

    public static Scheduler from(Executor executor, boolean interruptibleWorker) {
        // Same as from(executor) with fifoMode false.
        return new ExecutorScheduler(executor, interruptibleWorker, false);
    }

    public static Scheduler from(Executor executor, boolean interruptibleWorker, boolean fifoMode) {
        return new ExecutorScheduler(executor, interruptibleWorker, fifoMode);
    }

    /**
     * Each call passes the stored field through its RxJavaPlugins hook again. The caller gets the hook's
     * result, not necessarily the field.
     */
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }



    /**
     * Like computation(), this reapplies its on* hook on every call instead of caching the result.
     */
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(newThreadScheduler);
    }


    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(singleScheduler);
    }

    public static Scheduler trampoline() {
        return trampolineScheduler;
    }
}
