package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class MergeRequestRefreshCallback implements MergeRequestListener {

  final MergeRequestRefresher owner;

  MergeRequestRefreshCallback(MergeRequestRefresher owner) {
    this.owner = owner;
  }

  @Override
  public void onMergeRequests(@NotNull List mergeRequests) {
    ImageLoader.runInUiLater(() -> {
      owner.listener.update(owner.project, mergeRequests, false, null);
    }, owner.listener);
  }
}
