package app.tasks;

import Q3.I_2;
import Q3.s_2;
import Q3.t_2;

import T3.e_2;

import V3.h_2;

import c4.l_2;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import o4.m_2;
import o4.n_2;

import U3.b_2;

public final class TasksKt {
    public static final <T> Object await(Task<T> task, e_2<? super T> continuation) {
        Object awaitImpl = awaitImpl(task, null, continuation);
        return awaitImpl;
    }

    // Returns the result of a finished task, otherwise suspends until the task completes.
    private static final <T> Object awaitImpl(Task<T> task, final CancellationTokenSource cancellationTokenSource, e_2<? super T> continuation) {
        try {
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    throw exception;
                } else if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.getResult();
                }
            } else {
                n_2 cancellableContinuationImpl = new n_2(b_2.c(continuation), 1);
                m_2 cont = cancellableContinuationImpl;
                cancellableContinuationImpl.C();
                OnCompleteListener<T> listener = new OnCompleteListener<T>() {
                    @Override
                    public final void onComplete(Task<T> task) {
                        Exception exception = task.getException();
                        if (exception == null) {
                            if (task.isCanceled()) {
                                m_2.a_2.a(cont, null, 1, null);
                            } else {
                                e_2 continuation1 = cont;
                                s_2.a_2 companion = s_2.b;
                                continuation1.e(s_2.b(task.getResult()));
                            }
                        } else {
                            e_2 continuation1 = cont;
                            s_2.a_2 companion = s_2.b;
                            continuation1.e(s_2.b(t_2.a(exception)));
                        }
                    }
                };
                task.addOnCompleteListener(DirectExecutor.INSTANCE, listener);
                if (cancellationTokenSource != null) {
                    // Cancels the token source when the continuation invokes this handler.
                    final class CancellationHandler extends d4.s_2 implements l_2 {
                        CancellationHandler() {
                            super(1);
                        }

                        public final void cancel(Throwable th) {
                            cancellationTokenSource.cancel();
                        }

                        @Override
                        public Object invoke(Object obj) {
                            cancel((Throwable) obj);
                            return I_2.a;
                        }
                    }
                    cancellableContinuationImpl.d(new CancellationHandler());
                }
                Object result = cancellableContinuationImpl.z();
                if (result == b_2.e()) {
                    h_2.c(continuation);
                }
                return result;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
