/*
 * Reuses the delete behaviour unchanged for a second delete button of the navigation menu.
 */
package yo.tv;

/**
 * The second delete button of the menu; it deletes the selected location as the first one does.
 */
class DeleteBetaClickListener extends DeleteClickListener {

  DeleteBetaClickListener(NavigationFragment fragment) {
    super(fragment);
  }
}
