/*
 * Click listener that treats the clicked view as an ActionView and passes the click to that view's
 * handleClick method.
 */
package h.a.a.a.g;

import android.view.View;

import h.a.a.a.p.ActionView;

class ViewClickForwarder implements View.OnClickListener {

    final ActionHolder owner;

    ViewClickForwarder(ActionHolder actionHolder) {
        this.owner = actionHolder;
    }

    /**
     * The cast requires this listener to be set only on ActionView instances; any other view type
     * throws ClassCastException here.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ((ActionView) view).handleClick();
    }

}
