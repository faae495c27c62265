package norterex;

/** Columns of several grids that share one width (the key FileChooserBinder.setColumnGroup aligns them by). */
final class ColumnGroup {
}
