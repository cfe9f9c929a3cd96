/*
 * Finds a walk route on a grid of tile-sized cells with A*: each expansion adds the four
 * neighbours at cost 1 with a Manhattan estimate to the goal cell. The result is reduced to corner
 * points, each packed as x | y << 15, ending at the exact target. The open and closed lists and
 * the goal are static and shared, so only one search can run at a time. When a route is found, the
 * same two lists are reused to collect the corner points as strings before both are emptied.
 */
package com.renrelix.TY_dcn_4022L.menu;

import java.util.Vector;

public class PathFinder {
    private static int goalX;
    private static int goalY;
    private static Vector closedNodes = new Vector();
    private static Vector openNodes = new Vector();

    private PathFinder() {
    }

    /**
     * Measured in pixels between snapped cell origins, not in tiles.
     */
    private static int manhattanDistance(int startX, int startY) {
        return Math.abs(goalX - startX) + Math.abs(goalY - startY);
    }

    /**
     * Handles one neighbour of currentNode: closed cells are skipped, a cell already open is
     * matched by its offset and limit (x and y), and a new cell is queued with cost parent+1 and
     * the Manhattan estimate.
     */
    private static void relaxNode(Node currentNode, int targetX, int targetY) {
        int newSize = currentNode.size + 1;
        boolean alreadyClosed = false;

        for (int j = 0; j < closedNodes.size(); ++j) {
            Node closedNode = (Node) closedNodes.elementAt(j);
            if (closedNode.offset == targetX && closedNode.limit == targetY) {
                alreadyClosed = true;
                break;
            }
        }

        if (!alreadyClosed) {
            Node openNode = null;

            int k;
            for (k = 0; k < openNodes.size(); ++k) {
                Node candidate = (Node) openNodes.elementAt(k);
                if (candidate.offset == targetX && candidate.limit == targetY) {
                    openNode = (Node) openNodes.elementAt(k);
                    break;
                }
            }

            if (openNode != null) {
                if (openNode.size < newSize) {
                    openNode.next = currentNode;
                    openNode.size = newSize;
                    openNode.kind = newSize + openNode.count;
                }
            } else {
                Node generatedNode = new Node();
                generatedNode.next = currentNode;
                generatedNode.size = newSize;
                generatedNode.count = manhattanDistance(targetX, targetY);
                generatedNode.kind = generatedNode.size + generatedNode.count;
                generatedNode.offset = targetX;
                generatedNode.limit = targetY;
                openNodes.addElement(generatedNode);
            }

        }
    }

    /**
     * Returns corner points packed as x | y << 15, so coordinates must fit in 15 bits (0 to
     * 32767), the same packing Actor.pathCode reads. Returns null when the open list runs dry or 400
     * expansions pass without reaching the target.
     */
    public static int[] findPath(int startX, int startY, int targetX, int targetY) {
        closedNodes.removeAllElements();
        openNodes.removeAllElements();
        // Both ends snap to the tile grid; with tileWidth 16, x 37 becomes 32.
        goalX = targetX / GameLogic.tileWidth * GameLogic.tileWidth;
        goalY = targetY / GameLogic.tileHeight * GameLogic.tileHeight;
        Node startNode = new Node();
        startNode.offset = startX / GameLogic.tileWidth * GameLogic.tileWidth;
        startNode.limit = startY / GameLogic.tileHeight * GameLogic.tileHeight;
        startNode.size = 0;
        startNode.count = manhattanDistance(startNode.offset, startNode.limit);
        startNode.kind = startNode.size + startNode.count;
        openNodes.addElement(startNode);

        // At most 400 cells are expanded per search.
        for (int iter = 0; iter < 400; ++iter) {
            Node bestNode = null;

            // Takes the open node with the least kind, the latest queued of equals.
            for (int i = 0; i < openNodes.size(); ++i) {
                if (((Node) openNodes.elementAt(i)).kind <= (bestNode == null ? 999999999 : bestNode.kind)) {
                    bestNode = (Node) openNodes.elementAt(i);
                }
            }

            if (bestNode == null) {
                closedNodes.removeAllElements();
                openNodes.removeAllElements();
                return null;
            }

            // A cell counts as reached within tileWidth+8 by tileHeight+8 of the goal cell, so a
            // neighbouring cell ends the search.
            if (GameLogic.isWithinRange(bestNode.offset, bestNode.limit, goalX, goalY, GameLogic.tileWidth + 8, GameLogic.tileHeight + 8)) {
                // Walk back along the parents and keep only the corner points of the path.
                closedNodes.removeAllElements();
                openNodes.removeAllElements();
                int prevX = bestNode.offset;
                int prevY = bestNode.limit;
                // bias records whether the current run is vertical (1) or horizontal (0). A point
                // is inserted at the front each time the axis changes, so the list ends up in
                // start-to-goal order.
                int bias = 0;
                closedNodes.addElement(String.valueOf(prevX));
                openNodes.addElement(String.valueOf(prevY));

                while (bestNode.next != null) {
                    bestNode = bestNode.next;
                    if (bestNode.offset == prevX) {
                        if (bias == 0) {
                            closedNodes.insertElementAt(String.valueOf(prevX), 0);
                            openNodes.insertElementAt(String.valueOf(prevY), 0);
                        }

                        bias = 1;
                        prevY = bestNode.limit;
                    } else if (bestNode.limit == prevY) {
                        if (bias != 0) {
                            closedNodes.insertElementAt(String.valueOf(prevX), 0);
                            openNodes.insertElementAt(String.valueOf(prevY), 0);
                        }

                        bias = 0;
                        prevX = bestNode.offset;
                    }
                }

                // Only the first pointCount-1 entries come from the walk-back; the last slot gets
                // the unsnapped target. Example: target (37, 50) packs as 50 << 15 | 37.
                int pointCount = openNodes.size();
                int[] traceData = new int[pointCount];

                // Each point is packed as x | y << 15.
                for (int i = 0; i < pointCount - 1; ++i) {
                    traceData[i] = Integer.parseInt((String) closedNodes.elementAt(i)) | Integer.parseInt((String) openNodes.elementAt(i)) << 15;
                }

                traceData[pointCount - 1] = targetY << 15 | targetX;
                closedNodes.removeAllElements();
                openNodes.removeAllElements();
                return traceData;
            }

            // Expands up, down, left and right by one tile, then moves the cell from the open list
            // to the closed list.
            int sizeW = GameLogic.tileWidth;
            byte sizeH = GameLogic.tileHeight;
            relaxNode(bestNode, bestNode.offset, bestNode.limit - sizeH);
            relaxNode(bestNode, bestNode.offset, bestNode.limit + sizeH);
            relaxNode(bestNode, bestNode.offset - sizeW, bestNode.limit);
            relaxNode(bestNode, bestNode.offset + sizeW, bestNode.limit);
            closedNodes.addElement(bestNode);
            openNodes.removeElement(bestNode);
        }

        return null;
    }
}
