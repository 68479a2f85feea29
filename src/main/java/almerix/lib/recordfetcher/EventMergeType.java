/*
 * Four constants naming kinds of event change, with no fields or methods.
 */
package almerix.lib.recordfetcher;

enum EventMergeType
{
    NEW_EVENT,
    CHANGED_EVENT,
    DELETED_EVENT,
    SECONDARY_LIVESTATE_CHANGE
}
