/*
 * Holds a start time plus atomic counters count, bytes and countErr.
 */
package alleNor;

import java.util.concurrent.atomic.AtomicLong;

record ProgramState(long start, AtomicLong count, AtomicLong bytes, AtomicLong countErr) {
}
