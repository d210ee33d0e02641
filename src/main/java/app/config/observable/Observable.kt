package app.config.observable

import app.config.util.TaskScheduler
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** The error side of a subscriber. */
interface ErrorObserver {
    fun onError(e: Throwable)
}

/**
 * Where an observable's values come from: subscribe is called once for each new subscriber, with
 * the subscriber's callback (also its ErrorObserver).
 */
interface Subscriber<T> {
    fun subscribe(subscriber: (T) -> Unit)
}

/**
 * A stream of values and errors that stays open until dispose: the wrapped form a config service
 * method returns. onDispose runs once, on the first dispose.
 */
class Observable<T> private constructor(private val source: Subscriber<T>, private val onDispose: () -> Unit) {

    private val observers = CopyOnWriteArrayList<Observer>()
    private val attached = CopyOnWriteArrayList<() -> Unit>()
    private val disposed = AtomicBoolean(false)

    /** For an observable made by observeOn: disposes the observable it came from. */
    var disposable: (() -> Unit)? = null
        private set

    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit = {}): Observable<T> {
        val observer = Observer(onNext, onError)
        observers.add(observer)
        source.subscribe(observer)
        return this
    }

    fun emit(value: T) = observers.forEach { it(value) }

    fun error(e: Throwable) = observers.forEach { it.onError(e) }

    /** The same values and errors, handed on by the scheduler. */
    fun observeOn(scheduler: Scheduler): Observable<T> {
        val upstream = this
        return create(object : Subscriber<T> {
            override fun subscribe(subscriber: (T) -> Unit) {
                upstream.subscribe({ value -> scheduler.execute { subscriber(value) } },
                    { e -> scheduler.execute { (subscriber as? ErrorObserver)?.onError(e) } })
            }
        }, {}).also { it.disposable = upstream::dispose }
    }

    /** Runs disposable too when this observable is disposed. */
    fun attach(disposable: () -> Unit) {
        attached.add(disposable)
    }

    fun dispose() {
        if (disposed.compareAndSet(false, true)) {
            observers.clear()
            onDispose()
            attached.forEach { it() }
        }
    }

    private inner class Observer(val onNext: (T) -> Unit, val onError: (Throwable) -> Unit) : (T) -> Unit, ErrorObserver {
        override fun invoke(value: T) {
            if (!disposed.get()) onNext(value)
        }

        override fun onError(e: Throwable) {
            if (!disposed.get()) onError.invoke(e)
        }
    }

    companion object {
        fun <T> create(source: Subscriber<T>, onDispose: () -> Unit): Observable<T> = Observable(source, onDispose)
    }
}

/** Subscribes to source and hands on each value that transformer maps to non-null, and each error. */
class MapSubscriber<T, R>(private val source: Observable<T>, private val transformer: (T) -> R?) : Subscriber<R> {
    override fun subscribe(subscriber: (R) -> Unit) {
        source.subscribe({ value -> transformer(value)?.let(subscriber) },
            { e -> (subscriber as? ErrorObserver)?.onError(e) })
    }
}

/** The dispose action of an observable made from source: disposes source. */
class FilterSource(private val source: Observable<*>) : () -> Unit {
    override fun invoke() = source.dispose()
}

/** Runs tasks on an executor. */
class Scheduler(private val executor: Executor) {

    fun execute(task: () -> Unit) = executor.execute(task)

    companion object {
        val default = Scheduler(TaskScheduler.worker)
    }
}
