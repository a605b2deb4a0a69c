package yo.activity;

/**
 * Keeps the main fragment for work that runs later.
 */
class ActivityHolder {
    final MainFragment fragment;

    ActivityHolder(MainFragment fragment) {
        this.fragment = fragment;
    }
}
