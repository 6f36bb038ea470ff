/*
 * Lets a coroutine suspend on a Play services Task. A finished task's outcome is returned or
 * thrown at once. Otherwise a completion listener resumes the suspended continuation with the
 * result or failure, or cancels it. A cancelled finished task becomes a CancellationException.
 */
package app.tasks;

import kotlin.Unit;
import kotlin.Result;
import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class TasksKt {
    public static final <T> Object await(Task<T> task, Continuation<? super T> continuation) {
        // With no token source passed, cancelling the waiting coroutine leaves the task running.
        Object awaitImpl = awaitImpl(task, null, continuation);
        return awaitImpl;
    }

    // Returns the result of a finished task, otherwise suspends until the task completes.
    private static final <T> Object awaitImpl(Task<T> task, final CancellationTokenSource cancellationTokenSource, Continuation<? super T> continuation) {
        try {
            if (task.isComplete()) {
                // The exception is checked before the cancelled flag, so a failed task reports its
                // own error.
                Exception exception = task.getException();
                if (exception != null) {
                    throw exception;
                } else if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.getResult();
                }
            } else {
                // Wrapping the intercepted continuation lets resumption go through the coroutine's
                // dispatcher.
                CancellableContinuationImpl cancellableContinuationImpl = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
                CancellableContinuation cont = cancellableContinuationImpl;
                cancellableContinuationImpl.initCancellability();
                OnCompleteListener<T> listener = new OnCompleteListener<T>() {
                    @Override
                    public final void onComplete(Task<T> task) {
                        Exception exception = task.getException();
                        if (exception == null) {
                            if (task.isCanceled()) {
                                // A cancelled task cancels the waiting coroutine instead of
                                // resuming it with a value.
                                cont.cancel(null);
                            } else {
                                Continuation continuation1 = cont;
                                Result.Companion companion = Result.Companion;
                                // Passing the raw result to resumeWith counts as a successful
                                // Result.
                                continuation1.resumeWith(task.getResult());
                            }
                        } else {
                            Continuation continuation1 = cont;
                            Result.Companion companion = Result.Companion;
                            continuation1.resumeWith(ResultKt.createFailure(exception));
                        }
                    }
                };
                task.addOnCompleteListener(DirectExecutor.INSTANCE, listener);
                if (cancellationTokenSource != null) {
                    // Cancels the token source when the continuation invokes this handler.
                    final class CancellationHandler extends kotlin.jvm.internal.Lambda implements Function1 {
                        CancellationHandler() {
                            super(1);
                        }

                        public final void cancel(Throwable th) {
                            cancellationTokenSource.cancel();
                        }

                        @Override
                        public Object invoke(Object obj) {
                            cancel((Throwable) obj);
                            return Unit.INSTANCE;
                        }
                    }
                    // If the waiting coroutine is cancelled, this handler cancels the token
                    // source.
                    cancellableContinuationImpl.invokeOnCancellation(new CancellationHandler());
                }
                Object result = cancellableContinuationImpl.getResult();
                // getResult gives the suspension marker while the task is pending, or the value if
                // the listener has already resumed.
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    DebugProbesKt.probeCoroutineSuspended(continuation);
                }
                return result;
            }
        } catch (Throwable th) {
            // Every throwable, including checked exceptions from getException, is rethrown
            // unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape without a throws clause. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
