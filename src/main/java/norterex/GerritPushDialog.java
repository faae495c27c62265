/*
 * Dialog for pushing a branch to Gerrit. A radio group chooses published or draft, a text field
 * takes an optional topic, and a combo offers two target refs that updateTargets rebuilds whenever
 * either of the first two changes. The mode, the topic and whether a master target was chosen are
 * kept in ViewSettings and restored the next time. On OK the combo text is parsed into the
 * PushTarget that getSelectedTarget returns. createControl must run before okPressed or
 * updateTargets, because it creates the widgets they read.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class GerritPushDialog extends AbstractDialog {

    /**
     * When true, the master target puts the topic directly after '%' with no 'topic=' in front, so
     * the field can carry other push options.
     */
    private static final BooleanProp skipTopicPrefix =
            new @QPropDescB(key = "gerrit.pushTo.skipTopicPrefix", def = false, desc =
                    "Set to 'true' to skip the 'topic='-prefix; this is a workaround to allow adding various Gerrit options, like hashtag, reviewer, ...",
                    needsRestart = false) SkipTopicPrefixProperty();

    private final BranchName repository;
    private final ViewSettings settings;
    private RadioButtonGroup pushModeRadio;
    private TextField topicText;
    private ComboField targetCombo;
    private PushTarget selectedTarget;
    /**
     * Seeded from settings, changed by every combo edit and written back on OK. While it is true,
     * updateTargets forces the combo onto the master target.
     */
    private boolean preferMaster;

    public GerritPushDialog(@NotNull BranchName repository,
                            @NotNull RefInfo remote,
                            @NotNull ViewSettings settings,
                            @NotNull UiContext uiContext) {
        super(268437600,
                "sgGerritPush",
                "Push branch to Gerrit at \'" + remote.getName() + "\'",
                "Select whether to push as published change (\'refs/for/\') or as draft (\'refs/drafts\') and enter an optional topic.",
                GitImages.getPushImage(), uiContext);
        this.repository = repository;
        this.settings = settings;
        this.setTitle("Push to Gerrit");
        this.preferMaster = settings.getBoolean("gerrit.push.preferMaster", false);
    }

    @Override
    protected void okPressed() {
        String text = this.targetCombo.getText();
        // selectedTarget stays null until okPressed runs, so getSelectedTarget gives null before
        // then.
        this.selectedTarget = PushTarget.parse(text);
        this.settings.putBoolean("gerrit.push.asDraft", this.pushModeRadio.isDraft());
        this.settings.putString("gerrit.push.topic", this.topicText.getText());
        // Stored from the final combo text rather than from the field, so a target typed by hand
        // still decides the next default.
        this.settings.putBoolean("gerrit.push.preferMaster",
                isMasterRef(text));
        super.okPressed();
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite container = LayoutUtil.createComposite(parent);
        PushModeModel pushModel = new PushModeModel();
        this.pushModeRadio =
                RadioButtonGroup.create("Push as", "Published Change", "Draft",
                        pushModel, false, container);
        this.topicText = new TextField("Topic", false, container);
        this.targetCombo = new ComboField("Target", container);
        // Keeps preferMaster in step with the combo. Because of this, a later updateTargets, for
        // example after a topic edit, does not move the user back to master once they have picked
        // the branch target.
        this.targetCombo.addChangeListener(changeEvent ->
                this.preferMaster = isMasterRef(this.targetCombo.getText()));
        FileChooserBinder binder = FileChooserBinder.create(container);
        binder.startGrid();
        binder.useMargins();
        binder.useSpacing();
        binder.addChoices(0, pushModel);
        binder.add(this.pushModeRadio, binder.getColumnCount() - 1, 0, 2, 1);
        binder.nextRow();
        binder.add(this.topicText, binder.getRowCount(), 0);
        binder.nextRow();
        binder.add(this.targetCombo, binder.getRowCount(), 0);
        this.pushModeRadio.addSelectionListener(selectionEvent ->
                this.updateTargets());
        // Saved mode and topic are restored after the listeners are attached. The explicit
        // updateTargets call below fills the combo either way.
        this.pushModeRadio.setSelected(this.settings.getBoolean("gerrit.push.asDraft",
                false));
        this.topicText.setText(this.settings.getString("gerrit.push.topic",
                null));
        this.topicText.addModifyListener(modifyEvent -> this.updateTargets());
        this.topicText.setFocus();
        this.updateTargets();
        return container;
    }

    public PushTarget getSelectedTarget() {
        return this.selectedTarget;
    }

    /**
     * Rebuilds both targets from the branch name, the mode and the trimmed topic. Example: branch
     * "feature" with topic "my fix", published, gives "refs/for/feature/my_fix" and
     * "refs/for/master%topic=my fix". A blank topic gives "refs/for/feature" and
     * "refs/for/master".
     */
    private void updateTargets() {
        String branchName = this.repository.getName();
        String topic = StringUtils.trimToNull(this.topicText.getText());
        // Spaces are replaced only in the branch target; the master target uses the topic as
        // typed.
        String topicSuffix = topic != null ? "/" + topic.replace(' ', '_') : "";
        boolean asDraft = this.pushModeRadio.isDraft();
        String currentBranchTarget =
                (asDraft ? "refs/drafts/" : "refs/for/") + branchName + topicSuffix;
        List targetList = new ArrayList();
        targetList.add(currentBranchTarget);
        String masterPrefix = (asDraft ? "refs/drafts/master" : "refs/for/master") +
                (topic != null ? "%" + (skipTopicPrefix.getValue() ? "" :
                        "topic=") + topic : "");
        targetList.add(masterPrefix);
        this.targetCombo.setItems(targetList);
        this.targetCombo.setEnabled(targetList.size() >= 2);
        if (this.preferMaster) {
            this.targetCombo.setText(masterPrefix);
        }
    }

    /**
     * This is a prefix test, so "refs/for/master%topic=x" counts as master, and so does
     * "refs/for/master2".
     */
    private static boolean isMasterRef(@NotNull String refName) {
        return refName.startsWith("refs/for/master") ||
                refName.startsWith("refs/drafts/master");
    }

}
