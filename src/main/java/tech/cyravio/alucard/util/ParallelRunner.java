package tech.cyravio.alucard.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class ParallelRunner {
  /**
   * The pool size is clamped to between 2 and 8 whatever the core count, e.g. 16 cores give 8 and
   * 1 core gives 2.
   */
  private static final int poolSize = Math.max(2, Math.min(8, Runtime.getRuntime().availableProcessors()));

  /**
   * Running the parallel stream inside a task of a private pool makes it use that pool instead of
   * the common pool. An item that throws is skipped and the rest still run.
   */
  public static <T> void forEachParallel(List<T> items, Consumer<? super T> action) {
    ForkJoinPool pool = new ForkJoinPool(poolSize);
    try {
      pool.submit(() -> {
        items.parallelStream().forEach(item -> {
          try {
            action.accept(item);
          } catch (Exception error) {
            // failures of single items are ignored
          }
        });
      }).get();
    } catch (InterruptedException e) {
      // the parallel pass may still run, so the items are not run again
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      // fall back to sequential processing
      items.forEach(item -> {
        // This sequential rerun covers every item, including any the parallel pass already
        // handled.
        try {
          action.accept(item);
        } catch (Exception error) {
        }
      });
    } finally {
      // Each call creates its own pool, so it must be shut down to let its threads end.
      pool.shutdown();
    }
  }

  /**
   * Items are grouped by the groupBy result, and groupingBy rejects a null key. Groups run
   * concurrently, while the items within one group run in list order on one thread.
   */
  public static void groupedForEachParallel(List items, Function groupBy, Consumer action) {
    Map<Object, List<Object>> groups = (Map<Object, List<Object>>) items.stream().collect(Collectors.groupingBy(groupBy));
    ForkJoinPool pool = new ForkJoinPool(poolSize);
    try {
      // groups run in parallel, the items of one group run in order
      pool.submit(() -> {
        groups.entrySet().parallelStream().forEach(entry -> {
          // A throwing item ends the rest of its group, unlike forEachParallel, which carries on
          // item by item.
          try {
            for (Object item : entry.getValue()) {
              action.accept(item);
            }
          } catch (Exception error) {
          }
        });
      }).get();
    } catch (InterruptedException e) {
      // the parallel pass may still run, so the groups are not run again
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      // fall back to sequential processing
      groups.values().forEach(groupItems -> {
        groupItems.forEach(item -> {
          try {
            action.accept(item);
          } catch (Exception error) {
          }
        });
      });
    } finally {
      pool.shutdown();
    }
  }
}
