/*
 * Outcome of classifying a throwable; processedSilently makes the log entry carry the SILENT tag.
 */
package norterex;

enum HandlingResult {

  processed,
  processedSilently,
}
