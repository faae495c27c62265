/*
 * Confirmation dialog for declaring non-commercial use. createControl builds a headline, a
 * localized conditions text with an optional extra note, two confirmation check boxes and a
 * read-why link, all of them disabled at first. startCountdown then drives a CountdownUpdater that
 * shows the remaining seconds on the confirm button and unlocks the boxes and link when time runs
 * out. The confirm button stays disabled until both boxes are ticked, and the optional listener
 * hears each change of that state.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NonCommercialDialog extends BaseDialog {
    /**
     * Package-private so CountdownUpdater can relabel it on each tick.
     */
    final ButtonAction button;
    private final EnableListener listener;
    private final String extraNote;
    private final int countdownMillis;
    /**
     * Also read by CountdownUpdater, so the label it builds matches the one set here.
     */
    final boolean useAlternateLabel;
    /**
     * This box, the free-use box and the link are package-private because CountdownUpdater enables
     * them when the countdown ends.
     */
    OptionCheckBox confirmCheckBox;
    OptionCheckBox freeUseCheckBox;
    Control readWhyLink;

    public NonCommercialDialog(@Nullable final EnableListener listener, @Nullable final String extraNote, final int countdownMillis, final boolean useAlternateLabel, @NotNull final UiContext uiContext) {
        super(67680, DEFAULT_KIND, "scSetupNonCommercial", UiResources.getNonCommercialTitle(), UiResources.getNonCommercialMessage(), null, uiContext);
        this.listener = listener;
        this.extraNote = extraNote;
        this.countdownMillis = countdownMillis;
        this.useAlternateLabel = useAlternateLabel;
        // Starts disabled; only the change handler in createControl enables it, once both boxes
        // are ticked.
        this.button = new ButtonAction(this, useAlternateLabel ? ButtonLabels.getAlternateLabel() : ButtonLabels.getConfirmLabel(), 2);
        this.button.setEnabled(false);
        this.setOption(WidgetStyle.checkbox, OptionAction.remove);
    }

    @Override
    protected Button createButtons(@NotNull final DialogButtons dialogButtons, @NotNull final PrefStore prefStore) {
        // With the alternate label, only the confirm button is added and returned. Otherwise a
        // cancel button follows it, and that cancel button is what gets returned.
        if (this.useAlternateLabel) {
            return this.addButton(this.button, ButtonRole.AFFIRMATION, dialogButtons, null);
        }
        this.addButton(this.button, ButtonRole.AFFIRMATION, dialogButtons, null);
        return this.addButton(ButtonLabels.getCancelLabel(), -1, ButtonRole.CANCEL, dialogButtons, null);
    }

    @Override
    protected Control createControl(final Composite parent) {
        // Label width is 600 scaled by the zoom factor; for example, a factor of 2 gives 1200.
        final int width = 600 * TextPresenter.getZoomFactor(parent);
        final Composite composite = LayoutUtil.createComposite(parent);
        final FileChooserBinder fileChooserBinder = FileChooserBinder.create(composite);
        fileChooserBinder.addFillColumn();
        fileChooserBinder.add(createHeadline(this.getTitle(), composite), fileChooserBinder.addRow(), 0);
        fileChooserBinder.addSmallGap();
        final StringBuilder sb = new StringBuilder();
        // Localizer.localize picks the English or the Chinese text, and both include the product
        // name.
        sb.append(Localizer.localize("A use (or purpose) is considered non-commercial only if " + BackgroundWindowName.getProductName() + " is used solely:\n\n# for active work on *open source* projects,\n# for *learning* or *teaching* on a public academic institution,\n# in your spare time to manage projects without financial compensation (*hobby usage*),\n# by public *charitable institutions* primarily targeting philanthropy, health research, education or social well-being.\n", "仅当" + BackgroundWindowName.getProductName() + "被用于以下情况时，才被视为非商业用途。\n# 从事*开源*项目的工作，\n# 在公共学术机构*学习*或*教学*，\n# 在您的业余时间管理项目没有经济补偿（*业余爱好使用*），\n# *公共慈善机构*主要针对慈善事业，健康研究，教育或社会福祉。\n"));
        sb.append("\n");
        if (this.extraNote != null) {
            sb.append(this.extraNote);
            sb.append("\n");
        }
        // The contact paragraph is English and appended only when Localizer.isLocalized returns
        // false.
        if (!Localizer.isLocalized()) {
            sb.append("*Not sure?*\n");
            sb.append("Contact ");
            sb.append(BackgroundWindowName.getContactName());
            sb.append(" and explain your intended use in detail, then we may confirm whether a non-commercial use applies.");
        }
        fileChooserBinder.add(ControlFactory.createLabel(sb.toString(), ImageLoader.getStyles().getTextStyle(), width, composite, TextFlags.MULTI_LINE), fileChooserBinder.addRow(), 0);
        fileChooserBinder.addLargeGap();
        this.confirmCheckBox = new OptionCheckBox(Localizer.localize("I confirm solely non-commercial use according to above conditions", "我基于上述条件确认非商业用途"), composite);
        // Stays disabled until CountdownUpdater reaches zero.
        this.confirmCheckBox.setEnabled(false);
        fileChooserBinder.add(this.confirmCheckBox, fileChooserBinder.addRow(), 0);
        fileChooserBinder.addSmallGap();
        this.freeUseCheckBox = new OptionCheckBox(Localizer.localize("I can use " + BackgroundWindowName.getProductName() + " free of charge, but agree to always use the latest version", "我可以免费使用" + BackgroundWindowName.getProductName() + "，前提同意始终使用最新版本"), composite);
        this.freeUseCheckBox.setEnabled(false);
        // The link opens a fixed web page in the browser and is also locked until the countdown
        // ends.
        this.readWhyLink = LayoutUtil.createLink("(<a href=\"dummy\">" + Localizer.localize("read why", "为什么?") + "</a>)", event -> BrowserLauncher.open("https://www.vendor.example/blog/?p=4148"), composite);
        this.readWhyLink.setEnabled(false);
        // Nested row placing the free-use box and the link side by side.
        final FileChooserBinder fileChooserBinder2 = new FileChooserBinder(composite);
        fileChooserBinder2.addRow();
        fileChooserBinder2.add(this.freeUseCheckBox.getControl(), 0, fileChooserBinder2.addColumn(), 1, 1, false, false, false, false);
        fileChooserBinder2.add(this.readWhyLink, 0, fileChooserBinder2.addColumn(), 1, 1, false, false, false, false);
        fileChooserBinder.add(fileChooserBinder2, fileChooserBinder.addRow(), 0);
        // the confirm button is only enabled when both boxes are checked
        final ChangeHandler changeHandler = editor -> {
            final boolean confirmed = this.confirmCheckBox.isSelected() && this.freeUseCheckBox.isSelected();
            this.button.setEnabled(confirmed);
            // The listener is optional; when it is null, only the button reflects the state.
            if (this.listener != null) {
                this.listener.enabledChanged(confirmed);
            }
        };
        this.confirmCheckBox.addChangeHandler(changeHandler);
        this.freeUseCheckBox.addChangeHandler(changeHandler);
        // The same PrefStore pattern as the license page: both boxes are added and apply runs
        // after the handlers are attached.
        final PrefStore instance = PrefStore.create();
        this.confirmCheckBox.addTo(instance);
        this.freeUseCheckBox.addTo(instance);
        instance.apply();
        return composite;
    }

    @Override
    protected void startCountdown() {
        // The first tick runs synchronously, so the button shows a count at once instead of after
        // 100 ms. For 10000 ms the first tick shows (10000+999)/1000 = 10.
        super.startCountdown();
        final long endTime = System.currentTimeMillis() + this.countdownMillis;
        new CountdownUpdater(this, endTime).run();
    }

    @Override
    protected void createExtraContent() {
    }

    /**
     * Builds the headline from the title styled as dialogHeadline, using the shared headline
     * style.
     */
    private static Control createHeadline(final String title, final Composite composite) {
        return ControlFactory.createLabel(TextStyler.create(title, WidgetStyle.dialogHeadline, composite), ImageLoader.getStyles().getHeadlineStyle(), composite);
    }
}
