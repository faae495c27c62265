package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// collects the steps of a push; the resolver (if any) resolves the JIRA issues of the pushed commits
public final class PushPlanBuilder {
    @Nullable
    private final PushJiraResolver resolver;
    private final List<PushStep> steps = new ArrayList<>();

    public PushPlanBuilder(@Nullable PushJiraResolver resolver) {
        this.resolver = resolver;
    }

    public void add(@NotNull PushStep step) {
        steps.add(step);
    }

    @NotNull
    public List<PushStep> getSteps() {
        return Collections.unmodifiableList(steps);
    }

    @Nullable
    public PushJiraResolver getResolver() {
        return resolver;
    }
}
