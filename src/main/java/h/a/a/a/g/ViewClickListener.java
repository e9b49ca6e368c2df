/*
 * Click listener for a ViewController that does three steps in order: the controller handles the
 * click, the screen is closed using the view's context, and the controller's result is applied.
 */
package h.a.a.a.g;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final ViewController owner;

    ViewClickListener(ViewController viewController) {
        this.owner = viewController;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.owner.handleClick(view);
        ViewController.closeScreen(this.owner, view.getContext());
        this.owner.applyResult(this.owner.getResult());
    }

}
