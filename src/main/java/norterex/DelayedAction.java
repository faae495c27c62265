package norterex;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/** Runs fire() on the UI thread once the delay has passed after start(), again and again if repeating, until stop() or the widget is disposed. */
abstract class DelayedAction {
    private final int delayMillis;
    private final boolean repeat;
    private final Widget widget;
    private final Runnable tick = this::tick;
    private boolean scheduled;

    protected DelayedAction(int delayMillis, boolean repeat, @NotNull Widget widget) {
        this.delayMillis = delayMillis;
        this.repeat = repeat;
        this.widget = widget;
    }

    protected abstract void fire();

    /** (re)starts the delay; on the UI thread */
    public void start() {
        stop();
        if (widget.isDisposed()) {
            return;
        }
        scheduled = true;
        widget.getDisplay().timerExec(delayMillis, tick);
    }

    public void stop() {
        scheduled = false;
        if (!widget.isDisposed()) {
            widget.getDisplay().timerExec(-1, tick);
        }
    }

    private void tick() {
        if (!scheduled || widget.isDisposed()) {
            return;
        }
        scheduled = repeat;
        fire();
        if (scheduled && !widget.isDisposed()) {
            widget.getDisplay().timerExec(delayMillis, tick);
        }
    }
}
