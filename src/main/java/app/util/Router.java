package app.util;

import java.util.Vector;

/**
 * Runs the script element list a condition chooses.
 */
public interface Router {
   /**
    * Receives the pass or fail list a condition picked. RequirementCheck calls it once per route.
    */
   void jumpTo(Vector targets);
}
