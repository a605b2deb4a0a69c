package yo.tv;

/**
 * Selects the fragment's initial location id in the landscape model of the stage.
 */
class ApplyDataTask implements Runnable {
  final TvFragment fragment;

  ApplyDataTask(TvFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
      this.fragment.app.getStageHolder().getStage().getLandscape().getModel().location.select(this.fragment.initialLocationId);
  }
}
