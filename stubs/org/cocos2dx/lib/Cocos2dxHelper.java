/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper, which no registry serves.
 * It holds only the member this project calls; with no GL thread here, the task runs at once.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable task) {
        // cocos2d-x instead queues the task for its GL thread, so there the call returns before
        // the task runs.
        task.run();
    }
}
