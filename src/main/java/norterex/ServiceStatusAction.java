package norterex;

import org.jetbrains.annotations.NotNull;

// the toolbar button that shows the state of the window's background services as its text; pressing it reads them again
public final class ServiceStatusAction extends ActionBase {

    private final ServiceRegistry services;

    public ServiceStatusAction(@NotNull ServiceRegistry services) {
        super(services.getStatusText());
        this.services = services;
    }

    @Override
    public void updateState() {
        setText(services.getStatusText());
        super.updateState();
    }

    @Override
    protected void perform() {
        updateState();
        MessageBox.showInfo("dgServiceStatus", "Services", "The window's background services:", services.getStatusText().replace(", ", "\n"), false, null);
    }
}
