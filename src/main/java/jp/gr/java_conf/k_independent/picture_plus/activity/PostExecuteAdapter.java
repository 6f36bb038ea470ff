/*
 * Wraps ItemsActivity.ItemLoadTask.onPostExecute as a one-argument Kotlin function reference, so
 * invoking it with a Unit calls that method on the bound task and returns Unit.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class PostExecuteAdapter extends FunctionReferenceImpl implements Function1 {
    @Override
    public Object invoke(Object obj) {
        onPostExecute2((Unit) obj);
        return Unit.INSTANCE;
    }

    public final void onPostExecute2(Unit unit) {
        ((ItemsActivity.ItemLoadTask) this.receiver).onPostExecute(unit);
    }

    PostExecuteAdapter(Object obj) {
        // Arity 1, with the task as bound receiver, and the name and JVM signature of the
        // referenced method.
        super(1, obj, ItemsActivity.ItemLoadTask.class, "onPostExecute", "onPostExecute(Lkotlin/Unit;)V", 0);
    }
}
