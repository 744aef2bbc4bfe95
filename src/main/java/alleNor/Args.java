/*
 * Bundles the two paths, thread count, skip count and time limit.
 */
package alleNor;

record Args(String path0, String path1, int threads, int skip, int timeLimit) {
}
