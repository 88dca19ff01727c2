package com.dradezo.jungle.marble.blast2.chain;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Array;
import com.dradezo.common.Point;
import com.dradezo.common.Utils;
import com.dradezo.jungle.marble.blast2.hud.BallSprite;
import com.dradezo.jungle.marble.blast2.hud.BombAnimation;
import com.dradezo.jungle.marble.blast2.hud.ComboCounter;
import com.dradezo.jungle.marble.blast2.gameplay.Gameplay;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// ============================================================
// Core marble chain logic
// ============================================================

public final class MarbleChain
{
    /** Spacing in px between the path points that Utils.layCurve lays */
    private int pointSpacing = 2;

    /** Maximum number of marbles while filling the chain */
    private int capacity = 10;

    /** Copy of the chain saved by saveSnapshot() */
    private Array<BallSprite> snapshot;

    /**
     * Reset to 0 whenever a removal leaves no matchable pair behind.
     */
    private int chainCount = 0;	    // current combo counter (1 = single match)
    private int maxChain = 0;	        // longest combo
    /**
     * Counted only on the step from 1 to 2, so each combo of 2 or more counts once.
     */
    private int bigChainCount = 0;      // how many times a combo reached 2


    /** Path position advanced during the end-of-level count */
    private int pathCursor = 0;

    /** Path index where new marbles are spawned */
    private int startOffset = 5;

    /** All marbles currently in the chain */
    Array<BallSprite> marbles;

    /** Marbles pending adjacency merge check */
    private Array<BallSprite> pendingPops;

    /** Active merge animations: moving ball -> target ball */
    HashMap<BallSprite, BallSprite> attachTargets;

    /** Landing path index of each flying shot */
    private HashMap<BallSprite, Integer> landingIndexes;

    /** Mapping: merging ball -> accumulated pull-back amount */
    private HashMap<BallSprite, Integer> pushAmounts;

    /** Pending pull-backs: marble index -> remaining amount */
    private HashMap<Integer, Integer> pendingShifts;

    Gameplay board;

    /** The pre-calculated path configuration */
    Array<Array<Float>> path;

    /** Collapse-ready flag (waiting for delay) */
    private boolean ready;

    public MarbleChain(Gameplay board, int capacity, Point[] waypoints)
    {
        this.pendingPops = new Array<BallSprite>();
        this.attachTargets = new HashMap<BallSprite, BallSprite>();
        this.landingIndexes = new HashMap<BallSprite, Integer>();
        this.pushAmounts = new HashMap<BallSprite, Integer>();
        this.pendingShifts = new HashMap<Integer, Integer>();
        this.ready = false;

        this.path = new Array<Array<Float>>();
        this.board = board;
        this.capacity = capacity;

        buildPath(waypoints);
    }

    private void buildPath(Point[] waypoints)
    {
        this.path.clear();

        // Needs at least 3 waypoints, otherwise the path stays empty. Each pass covers one corner
        // at waypoints[i + 1].
        for (int i = 0; i < waypoints.length - 2; i++)
        {
            Point from, corner, to;

            // Segments run from edge midpoint to edge midpoint, except that the first starts at
            // waypoints[0] and the last ends at the final waypoint. With 4 waypoints: P0, P1,
            // mid(P1, P2), then mid(P1, P2), P2, P3.
            if (i == 0)
                from = new Point(waypoints[0].x, waypoints[0].y);
            else
                from = new Point((waypoints[i].x + waypoints[i + 1].x) / 2, (waypoints[i].y + waypoints[i + 1].y) / 2);

            corner = new Point(waypoints[i + 1].x, waypoints[i + 1].y);

            if (i <= waypoints.length - 4)
                to = new Point((waypoints[i + 1].x + waypoints[i + 2].x) / 2, (waypoints[i + 1].y + waypoints[i + 2].y) / 2);
            else
                to = new Point(waypoints[i + 2].x, waypoints[i + 2].y);

            // Avoid collinear points
            float cross = (to.x - from.x) * (corner.y - from.y) - (to.y - from.y) * (corner.x - from.x);
            // A zero cross product means the three points are collinear, so the corner is nudged
            // by (1, 1).
            if (cross == 0)
            {
                corner.x++;
                corner.y++;
            }

            // Points on the tracks
            int pointCount = Utils.layCurve(from, corner, to, this.pointSpacing);

            if (pointCount == 0)
                System.out.println("steps:" + pointCount + " " + from + corner + to);

            Array<Float> point;
            // The returned count bounds the loop, and null entries are skipped.
            for (int j = 1; j <= pointCount; j++)
            {
                point = Utils.curvePoint(j);

                if (point != null)
                    this.path.add(point);
            }
        }

    }

    /**
     * Requires path.size > startOffset + 8.
     */
    public final Array<Float> getStartPoint() {
        Array<Float> localChainStart = new Array<Float>();
        localChainStart.add(this.path.get(startOffset).get(0));
        localChainStart.add(this.path.get(startOffset).get(1));
        localChainStart.add(this.path.get(startOffset + 8).get(2));

        return localChainStart;
    }

    /**
     * Requires at least 6 path points.
     */
    public final Array<Float> getEndPoint() {
        Array<Float> localChainEnd = new Array<Float>();
        localChainEnd.add(this.path.get(this.path.size - 6).get(0));
        localChainEnd.add(this.path.get(this.path.size - 6).get(1));
        localChainEnd.add(this.path.get(this.path.size - 1).get(2));

        return localChainEnd;
    }

    private void spawnMarble()
    {
        BallSprite newBall = this.board.spawnMarble();
        newBall.placeAt(this.startOffset, this.path);
        this.marbles.add(newBall);
        this.board.insertMarble(newBall);
    }

    public final void reset()
    {
        this.marbles = new Array<BallSprite>();

        spawnMarble();
    }

    // Advance the queue (one ball spawn)
    public final void fillQueue()
    {
        // Filling stops at capacity or when the board has no moves left, and the board is then
        // told the launch is complete.
        if ((this.marbles.size < this.capacity) && this.board.hasMoves())
        {
            if (this.marbles.size == 0)
                spawnMarble();

            this.shiftChain(0, 3);

            // The front marble starts at startOffset and moves exactly 3 per call, so after 7
            // calls it reaches startOffset + 21 (26 with startOffset 5). The equality test relies
            // on 21 being a multiple of 3. The next alignment then pushes the old front from 21 to
            // 22 behind the new one.
            if (this.marbles.get(0).getIndex() == this.startOffset + 3 * 7)
            {
                BallSprite newBall = this.board.spawnMarble();
                this.marbles.insert(0, newBall);
                this.board.insertMarble(newBall);
                newBall.placeAt(this.startOffset, this.path);
            }
        }
        else
        {
            board.onLaunchComplete();
        }
    }


    // Advance the chain
    public final void advanceQueue()
    {
        // Empty chain - spawn the first marble
        if (this.marbles.size == 0)
        {
            if (this.board.hasMoves())
                spawnMarble();

            return;
        }

        // Shift
        // Faster while the front segment is in the first quarter of the path
        int frontSegmentEnd = findSegmentEnd(0);

        // frontSegmentEnd is the last marble of the front segment. While it is in the first quarter of the
        // path (below 100 on a 400-point path) the chain moves 2 steps per call.
        if (this.marbles.get(frontSegmentEnd).getIndex() < this.path.size / 4)
            this.shiftChain(0, 2);
        else
            this.shiftChain(0, 1);

        // Spawn if clear
        if (this.marbles.first().getIndex() >= this.startOffset + 2 * 11)
        {
            // >= rather than == because a step of 2 can pass startOffset + 22 without landing on
            // it.
            if (this.board.hasMoves())
            {
                BallSprite newBall = this.board.spawnMarble();
                this.marbles.insert(0, newBall);
                newBall.placeAt(this.startOffset, this.path);
                this.board.insertMarble(newBall);
            }
        }
    }


    // Find the last marble before the first gap
    private int findSegmentEnd(int fromIndex)
    {
        int resultIndex;

        // Neighbours more than 23 steps apart count as a gap. With no gap the last index is
        // returned, and an empty chain gives -1.
        for (resultIndex = fromIndex + 1; resultIndex < this.marbles.size; resultIndex++)
        {
            if (this.marbles.get(resultIndex).getIndex() - this.marbles.get(resultIndex - 1).getIndex() > 23)
                return resultIndex - 1;
        }

        return (this.marbles.size - 1);
    }


    // Take snapshot
    public final void saveSnapshot()
    {
        // Copies the list, not the sprites, so restoring reuses the same BallSprite instances.
        this.snapshot = new Array<BallSprite>(this.marbles);
    }


    // True when nothing is left to restore and the chain is in the first half of the path
    public final boolean isNearStart()
    {
        // True only once every saved marble has been revived and the tail is below half the path.
        return ( (this.snapshot.size == 0) && (this.marbles.peek().getIndex() < this.path.size/2) );
    }


    // Roll the chain back, reviving saved marbles at the end of the path
    public final void restoreSnapshot()
    {
        BallSprite ball;

        // peek is the tail, the marble furthest along the path. Revived marbles are appended there
        // in snapshot order.
        if (this.snapshot.size > 0)
        {
            // Revive the chain
            if (this.marbles.size == 0)
            {
                // The revived marble is placed at path.size - 5 and pulled back 11 in the same
                // call, so it starts at path.size - 16.
                ball = this.snapshot.first();
                ball.placeAt(this.path.size - 5, this.path);
                this.board.insertMarble(ball);

                this.snapshot.removeIndex(0);
                this.marbles.add(ball);
            }

            // Revive the next ball once there is room at the end
            if (this.marbles.peek().getIndex() == this.path.size - 5 - 2 * 11)
            {
                // The tail moves back 11 per call, reaching path.size - 27 two calls after a
                // revival. The equality holds because 22 = 2 × 11, leaving exactly one marble
                // spacing.
                ball = this.snapshot.first();
                ball.placeAt(this.path.size - 5, this.path);
                this.board.insertMarble(ball);

                this.snapshot.removeIndex(0);
                this.marbles.add(ball);
            }
        }

        // Every call rolls the whole chain back 11 steps.
        for (int index  = 0; index < this.marbles.size; index++)
        {
            ball = this.marbles.get(index);
            ball.placeAt(ball.getIndex() - 11, this.path);
        }
    }


    // Shift the connected segment starting at the specified index
    private void shiftChain(int from, int steps)
    {
        // 22 is the spacing between touching marbles. from must be a valid position in marbles.
        int index, spacing = 22;
        // Aggregate
        Array<BallSprite> subChain = new Array<BallSprite>();
        subChain.add(this.marbles.get(from));

        for (index = from; index < this.marbles.size - 1; index++)
        {
            // A gap of exactly 22 joins the segment without moving. Closer neighbours are pushed
            // out to 22, and anything farther ends the segment.
            if (this.marbles.get(index + 1).getIndex() - this.marbles.get(index).getIndex() <= 22)
            {
                // Align
                if (this.marbles.get(index + 1).getIndex() - this.marbles.get(index).getIndex() < 22)
                    this.marbles.get(index + 1).placeAt(this.marbles.get(index).getIndex() + spacing, this.path);

                // Negative steps pull the segment back along the path.
                subChain.add(this.marbles.get(index + 1));
            }
            else
                break;
        }

        // Shift
        for (int i = 0; i < subChain.size; i++)
            subChain.get(i).placeAt(subChain.get(i).getIndex() + steps, this.path);


        // Last ball
        if (this.marbles.get(this.marbles.size - 1).getIndex() >= this.path.size - 25)
            this.board.startRotation();
    }


    // Check that specific color is not on the chain
    public final boolean isColorAbsent(int ballType)
    {
        for (int i = 0; i < this.marbles.size; i ++)
        {
            if (this.marbles.get(i).getBallType() == ballType)
                return false;
        }

        return true;
    }


    /**
     * The ball is recorded at once, but pops are resolved only after the 0.4 s delay sets ready.
     */
    private void queuePop(final BallSprite mergingBall)
    {
        DelayAction delay = new DelayAction();
        delay.setTime(0.4f);

        this.pendingPops.add(mergingBall);

        // Returning true ends the action after one act call.
        this.board.addAction(Actions.sequence(delay, new Action(){
            @Override
            public final boolean act(float delta)
            {
                ready = true;
                return true;
            }
        }));
    }

    // Resolve all pending pops
    public final void resolvePending()
    {
        BallSprite frontBall, backBall;
        int shift, mergeIndex;
        int scanIndex, segmentEnd;
        int color;

        // ready is set by the delayed action in queuePop, so nothing is resolved until 0.4 s after
        // the first pop is queued.
        if (this.ready && this.pendingPops.size > 0)
        {
            for (Iterator<BallSprite> iterator = this.pendingPops.iterator(); iterator.hasNext(); )
            {
                frontBall = iterator.next();
                // indexOf gives -1 for a ball no longer in the chain. Such entries, like the
                // chain's first marble, are passed over on this call.
                mergeIndex = this.marbles.indexOf(frontBall, true);

                if (mergeIndex - 1 >= 0)
                {
                    backBall = this.marbles.get(mergeIndex - 1);
                    // Further down, the front segment is pulled back 3 steps per call while the
                    // gap exceeds 25, then by exactly the remainder so the spacing lands on 22. A
                    // gap of 24 gives a shift of 2.
                    color = frontBall.getBallType();

                    //Still merge compatible?
                    if (color != backBall.getBallType())
                    {
                        // The colours no longer match, so no pull-back is needed.
                        iterator.remove();
                        continue;
                    }

                    // Calculate the shift parameters
                    if (frontBall.getIndex() - backBall.getIndex() > 25)
                        shift = 3;
                    else
                        shift = frontBall.getIndex() - backBall.getIndex() - 22;

                    // Collect the amounts of pushing
                    if (!this.pushAmounts.containsKey(frontBall))
                        this.pushAmounts.put(frontBall, shift);
                    else
                        this.pushAmounts.put(frontBall, this.pushAmounts.get(frontBall) + shift);

                    // Actual shift
                    this.shiftChain(mergeIndex, -shift);

                    // Go collapse
                    if ( frontBall.getIndex() - backBall.getIndex() <= 22 )
                    {
                        // The gap is down to 22, so this ball's pull-back is complete.
                        iterator.remove();

                        // ready is cleared only when the last pending ball is resolved. A later
                        // queuePop sets it again after its delay.
                        if (this.pendingPops.size == 0)
                            this.ready = false;

                        // The marble at mergeIndex is frontBall, now touching backBall.
                        color = this.marbles.get(mergeIndex).getBallType();

                        // Find the first marble of another color behind (-1 on a gap or the chain start)
                        for (scanIndex = mergeIndex - 1; scanIndex >= 0; scanIndex--)
                        {
                            if (this.marbles.get(scanIndex + 1).getIndex() - this.marbles.get(scanIndex).getIndex() > 23)
                            {
                                scanIndex = -1;
                                break;
                            }

                            if (this.marbles.get(scanIndex).getBallType() != color)
                                break;
                        }

                        // Find forward chain
                        segmentEnd = findSegmentEnd(mergeIndex);

                        // Align Chain
                        // (x << 1) / 3 is two thirds in integer maths: a total push of 9 gives 6,
                        // and 10 also gives 6. scanIndex lies behind the removed run, so it still
                        // names the same marble afterwards. segmentEnd was found before collectChain
                        // ran, so it is a position in the chain as it was then.
                        if (collectChain(mergeIndex - 1, true) >= 3)
                        {
                            // Match removed - queue a pull-back from the marble behind
                            if (scanIndex >= 0)
                                this.pendingShifts.put(scanIndex, (this.pushAmounts.get(frontBall) << 1) / 3);
                        }
                        else
                        {
                            // No match - queue a pull-back from the end of the segment
                            if (segmentEnd >= 0)
                                this.pendingShifts.put(segmentEnd, (this.pushAmounts.get(frontBall) << 1) / 3);
                        }

                        this.pushAmounts.remove(frontBall);
                    }
                }
            }
        }
    }


    // Make room for flying shots: push each attach target's segment until the target lies a
    // full spacing (22) past the shot's landing index, at most 8 steps per call
    public final void pullAttached()
    {
        for (Map.Entry<BallSprite, BallSprite> entry : this.attachTargets.entrySet())
        {
            int from = this.marbles.indexOf(entry.getValue(), true);
            int room = this.landingIndexes.get(entry.getKey()) + 22 - entry.getValue().getIndex();

            // A target that has left the chain, or already lies clear, is not pushed.
            if (from >= 0 && room > 0)
                this.shiftChain(from, Math.min(room, 8));
        }
    }


    // Apply the pending pull-backs, a few steps per call
    public final void applyShifts()
    {
        if (this.pendingShifts.size() != 0)
        {
            Array<BallSprite> subChain;
            int index;

            // Each call pulls back 3 steps. An amount of 6 takes two calls; an amount of 4 also
            // takes two calls and moves 6.
            int shiftValue = 3, shiftAmount, shiftIndex;
            // For all pending shifts...

            for (Iterator<Map.Entry<Integer, Integer>> iterator = this.pendingShifts.entrySet().iterator(); iterator.hasNext(); )
            {
                // Only existing keys are rewritten with put during this iteration. HashMap allows
                // that without a ConcurrentModificationException, but adding a new key here would
                // not be allowed.
                Map.Entry<Integer, Integer> entry = iterator.next();

                shiftIndex = entry.getKey();
                shiftAmount = entry.getValue();

                // The key is a chain position, not a sprite, so it acts on whatever marble holds
                // that position now. Positions past the end are clamped to the last marble.
                if (shiftIndex >= 0 && this.marbles.size != 0)
                {
                    index = shiftIndex;
                    if (index >= this.marbles.size)
                        index = this.marbles.size - 1;

                    // Compile the subchain
                    subChain = new Array<BallSprite>();
                    subChain.add(this.marbles.get(index));

                    // Walks backward while neighbours are no more than 22 apart, collecting the
                    // segment that ends at index.
                    for (; index > 0; index--)
                    {
                        if (this.marbles.get(index).getIndex() - this.marbles.get(index - 1).getIndex() > 22)
                            break;

                        subChain.add(this.marbles.get(index - 1));
                    }

                    // Pull back
                    for (int i = 0; i < subChain.size; i++)
                        subChain.get(i).placeAt(subChain.get(i).getIndex() - shiftValue, this.path);
                }

                // Decrease the progress
                if (shiftAmount - shiftValue > 0)
                    this.pendingShifts.put(shiftIndex, shiftAmount - shiftValue);
                else
                    iterator.remove();
            }
        }
    }


    // Snap arrived ball to ball in the chain
    public final boolean snapToPath(BallSprite marble, float angle)
    {
        int snapIndex = -1;
        boolean insertAfter = false;
        boolean accepted = false;

        // Find the snap point
        for (int index = 0; index < this.marbles.size; index++)
        {
            // Marbles in the first 15 steps past startOffset cannot be hit. The first marble
            // within 44 units of the shot wins, not the nearest one.
            if ((this.marbles.get(index).getIndex() >= this.startOffset + 15) &&
                    Math.sqrt((this.marbles.get(index).getX() - marble.getX() ) * (this.marbles.get(index).getX() - marble.getX() ) +
                            (this.marbles.get(index).getY() - marble.getY() ) * (this.marbles.get(index).getY() - marble.getY() )) <= 44)
            {
                snapIndex = index;
                break;
            }
        }


        // Insert into chain
        if (snapIndex != -1)
        {
            // Calculate how much to push the ball in
            float snapDistance = (float) Math.sqrt((this.marbles.get(snapIndex).getX() - marble.getX() ) * (this.marbles.get(snapIndex).getX() - marble.getX() ) +
                    (this.marbles.get(snapIndex).getY() - marble.getY() ) * (this.marbles.get(snapIndex).getY() - marble.getY() ));

            // Moves the shot back along its flight angle by the overlap (44 minus the distance),
            // so a shot 40 units away moves back 4.
            float pushByX = (44 - snapDistance) * MathUtils.cosDeg(angle);
            float pushByY = (44 - snapDistance) * MathUtils.sinDeg(angle);

            marble.setX( marble.getX() - pushByX);
            marble.setY( marble.getY() - pushByY);


            // Where to drop - before or after the collided ball?
            if (this.marbles.get(snapIndex).getIndex() - 22 >= 0)
            {
                // The shot is compared with the path points 22 steps behind and 22 steps ahead of
                // the hit marble. Within 22 of the path start insertAfter is forced true, and
                // within 22 of the end it stays false.
                float distToPrev = (float) Math.sqrt(
                        (marble.getX() - this.path.get(this.marbles.get(snapIndex).getIndex() - 22).get(0) ) * (marble.getX() - this.path.get(this.marbles.get(snapIndex).getIndex() - 22).get(0) ) +
                                (marble.getY() - this.path.get(this.marbles.get(snapIndex).getIndex() - 22).get(1) ) * (marble.getY() - this.path.get(this.marbles.get(snapIndex).getIndex() - 22).get(1) ));

                float distToNext;
                if (this.marbles.get(snapIndex).getIndex() + 22 < this.path.size)
                {
                    distToNext = (float) Math.sqrt(
                            (marble.getX() - this.path.get(this.marbles.get(snapIndex).getIndex() + 22).get(0) ) * (marble.getX() - this.path.get(this.marbles.get(snapIndex).getIndex() + 22).get(0) ) +
                                    (marble.getY() - this.path.get(this.marbles.get(snapIndex).getIndex() + 22).get(1) ) * (marble.getY() - this.path.get(this.marbles.get(snapIndex).getIndex() + 22).get(1) ));

                    if (distToPrev > distToNext)
                        insertAfter = true;
                }
            }
            else
                insertAfter = true;

            float destinationX, destinationY;
            final int destinationIndex;

            // Go after the collided ball
            if (insertAfter)
            {
                // The destination is one spacing ahead of the hit marble. A following marble
                // closer than two spacings becomes the attach target.
                destinationIndex = this.marbles.get(snapIndex).getIndex() + 22;

                if ((snapIndex + 1 < this.marbles.size) && (this.marbles.get(snapIndex + 1).getIndex() - this.marbles.get(snapIndex).getIndex() < 44))
                    this.attachTargets.put(marble, this.marbles.get(snapIndex + 1));
            }
            // Go before the collided ball, or onto the hit place when the one before is far
            else
            {
                // If the previous marble is within two spacings, the shot goes one spacing ahead
                // of it. Otherwise it takes the hit marble's own position.
                if ((snapIndex - 1 >= 0) && (this.marbles.get(snapIndex).getIndex() - this.marbles.get(snapIndex - 1).getIndex() < 44))
                {
                    destinationIndex = this.marbles.get(snapIndex - 1).getIndex() + 22;
                    this.attachTargets.put(marble, this.marbles.get(snapIndex));
                }
                else
                {
                    destinationIndex = this.marbles.get(snapIndex).getIndex();
                    this.attachTargets.put(marble, this.marbles.get(snapIndex));
                }
            }

            this.landingIndexes.put(marble, destinationIndex);
            destinationX = this.path.get(destinationIndex).get(0);
            destinationY = this.path.get(destinationIndex).get(1);

            // Stop and place the marble
            final BallSprite droppingBall = marble;
            MoveToAction flyDown = new MoveToAction();
            flyDown.setDuration(0.08f);
            flyDown.setPosition(destinationX, destinationY);

            marble.addAction(Actions.sequence(flyDown, new Action(){
                    @Override
                    public final boolean act(float delta)
                    {
                        // Natural insertion index
                        final int index = indexByChainPos(destinationIndex);

                        // Remove from attaching
                        attachTargets.remove(droppingBall);
                        landingIndexes.remove(droppingBall);

                        // Update and add to manager
                        droppingBall.placeAt(destinationIndex, path);
                        // The insertion position comes from the destination's path index, so
                        // marbles that moved during the 0.08 s flight are accounted for.
                        marbles.insert(index, droppingBall);
                        board.insertMarble(droppingBall);

                        // Queue pop after revising
                        if (index - 1 >= 0)
                        {
                            // A same-colour neighbour that is not yet touching (gap over 23) is
                            // queued to be pulled in. A touching neighbour is handled by
                            // collectChain below.
                            if (marbles.get(index - 1).getBallType() == marbles.get(index).getBallType())
                            {
                                if (marbles.get(index).getIndex() - marbles.get(index - 1).getIndex() > 23)
                                    queuePop(marbles.get(index));
                            }
                        }

                        if (index + 1 < marbles.size)
                        {
                            if (marbles.get(index + 1).getBallType() == marbles.get(index).getBallType())
                            {
                                if (marbles.get(index + 1).getIndex() - marbles.get(index).getIndex() > 23)
                                    queuePop(marbles.get(index + 1));
                            }
                        }

                        // Removes a run of 3 or more right away.
                        collectChain(index, true);

                        return true;
                    }
                }));

            accepted = true;
        }

        // False means no marble was in reach and the shot was left untouched.
        return accepted;
    }


    /**
     * Returns the first position whose marble lies farther along than toIndex, so an equal index
     * goes after it. For indices [10, 32, 54], toIndex 40 gives 2, 60 gives 3, and an empty chain
     * gives 0.
     */
    private int indexByChainPos(int toIndex)
    {
        int index;
        for (index = 0; index < this.marbles.size; index++)
        {
            if (this.marbles.get(index).getIndex() > toIndex)
                break;
            else
            {
                if (index == this.marbles.size - 1)
                    return index + 1;
            }
        }

        return index;
    }


    // Marbles leaving the board
    public final void removeOverflow()
    {
        BallSprite ball;

        // Iterates from the end so that removeIndex does not shift marbles not yet visited.
        for (int index = this.marbles.size - 1; index >= 0; index--)
        {
            ball = this.marbles.get(index);

            // Past the end of the path - remove
            if (ball.getIndex() > this.path.size - 25)
            {
                this.board.getRoot().removeActor(ball);
                this.marbles.removeIndex(index);

                if (this.marbles.size == 0)
                    this.board.onRotationDone();
            }
            else
                ball.placeAt(ball.getIndex() + 12, this.path);
        }
    }

    public final void advanceCursor()
    {
        // Each call moves the cursor one spacing and adds 10 to the score. The level finishes once
        // the next step would come within 25 of the path end.
        if ((this.pathCursor + 22 < 0) || (this.pathCursor + 22 >= this.path.size - 25))
        {
            this.board.finishLevel();
        }
        else
        {
            this.board.score += 10;
            this.pathCursor += 22;
            this.board.showEffect(10, this.path.get(pathCursor).get(0) + 10, this.path.get(pathCursor).get(1));
        }
    }

    // Try aggregating color chain around at the specified index
    private int collectChain(int fromIndex, boolean removeRun)
    {
        int index;
        BallSprite scanBall;
        final Array<BallSprite> subChain = new Array<BallSprite>();

        // fromIndex must be a valid position in marbles.
        subChain.add(this.marbles.get(fromIndex));
        int color = this.marbles.get(fromIndex).getBallType();

        // Scan forward
        for (index = fromIndex + 1; index < this.marbles.size; index++)
        {
            scanBall = this.marbles.get(index);

            // A hidden marble ends the run in either direction.
            if ((scanBall.getBallType() != color) || (!scanBall.isVisible()))
                break;

            if (scanBall.getIndex() - this.marbles.get(index - 1).getIndex() <= 23)
                subChain.add(scanBall);
            else
            {
                // With removeRun false the scan crosses gaps wider than 23. Nothing is removed then,
                // so the size only tests whether two same-colour segments would match once joined.
                if (removeRun)
                    break;

                subChain.add(scanBall);
            }
        }

        // Scan backward
        for (index = fromIndex - 1; index >= 0; index--)
        {
            scanBall = this.marbles.get(index);

            if ((scanBall.getBallType() != color) || (!scanBall.isVisible()))
                break;

            if (this.marbles.get(index + 1).getIndex() - scanBall.getIndex() <= 23)
                subChain.add(scanBall);
            else
            {
                if (removeRun)
                    break;

                subChain.add(scanBall);
            }
        }

        // The backward loop stops one below the run, so this is the run's first position. Once the
        // run is removed, the marble that followed it moves into this same position, so positions
        // actualFromIndex-1 and actualFromIndex are the two marbles now facing each other across
        // the hole.
        final int actualFromIndex = index + 1;

        // Remove the sub-chain
        if ((subChain.size > 2) && removeRun)
        {
            // chainCount stays raised until a removal leaves no matchable pair behind, so chained
            // removals count 1, 2, 3 and so on.
            this.chainCount++;

            // Chain combo effect
            if (chainCount >= 2)
            {
                float spawnX = this.board.shooter.getX();
                float spawnY = this.board.shooter.getY();

                ComboCounter countAnim = new ComboCounter(chainCount);
                countAnim.setPosition(spawnX, spawnY + 50);
                countAnim.setScale(0.4f);
                this.board.addActor(countAnim);
                countAnim.getColor().a = 1.0f;

                AlphaAction fadeOut = Actions.alpha(0.2f, 2);
                countAnim.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(spawnX, spawnY + 100, 2), fadeOut),
                        Actions.removeActor()));
            }

            // Bigger chain detected
            if (chainCount == 2)
                bigChainCount++;

            // Add for score and remove
            for (int i = 0; i < subChain.size; i++)
            {
                // Each ball scores 10 × its place in the run × the combo. A run of 3 at combo 2
                // gives 20 + 40 + 60 = 120.
                BallSprite marble = subChain.get(i);

                // Score
                this.board.score += 10 * (i + 1) * chainCount;

                // Visual effect
                if (marble.getIndex() >= 0)
                {
                    // Guarded because path.get throws for a negative index.
                    this.board.showEffect((10 * (i + 1)) * chainCount, this.path.get(marble.getIndex()).get(0), this.path.get(marble.getIndex()).get(1) + 44);
                    {
                        BombAnimation bombAnim = new BombAnimation();
                        bombAnim.setPosition(this.path.get(marble.getIndex()).get(0), this.path.get(marble.getIndex()).get(1));
                        this.board.addActor(bombAnim);
                    }
                }
            }

            // Sound
            SoundManager.getInstance().playSound(this.chainCount);

            // All Done...
            if ((this.marbles.size == subChain.size) && (!this.board.hasMoves()))
            {
                this.board.inputEnabled = false;
                // This runs before the removal loop, while the last marble is still in the chain.
                // Here the run is the whole chain, so the end-of-level count starts from the
                // tail's path position.
                this.pathCursor = this.marbles.get(this.marbles.size - 1).getIndex();
                this.board.onFallStep();
            }

            // Remove from the actual chain
            for (BallSprite marble : subChain)
            {
                this.board.getRoot().removeActor(marble);
                this.marbles.removeValue(marble, true);
            }

            // Report the removed color to the board
            this.board.disableColorIfGone(subChain.get(0).getBallType());

            // Both bounds are checked because the removed run may have started at the chain's
            // first position or ended at its last.
            if ((actualFromIndex - 1 >= 0) && (actualFromIndex < this.marbles.size))
            {
                // Decide color match
                if (this.marbles.get(actualFromIndex - 1).getBallType() == this.marbles.get(actualFromIndex).getBallType())
                {
                    // Queue a merge check
                    if (collectChain(actualFromIndex, false) < 3)
                    {
                        // If the run cannot reach 3 even when counted across the gap, the combo
                        // ends here. A combo of 2 or more shows a 100-per-step effect, so combo 3
                        // shows 300.
                        if (this.chainCount >= 2)
                            this.board.showEffect(100 * this.chainCount, this.board.shooter.getX() + 70, this.board.shooter.getY() + 50);

                        if (this.chainCount > this.maxChain)
                            this.maxChain = this.chainCount;

                        this.chainCount = 0;
                    }

                    // The front marble of a same-colour pair is queued so resolvePending can pull
                    // it back until the two touch.
                    queuePop(this.marbles.get(actualFromIndex));
                }
                else
                {
                    if (this.chainCount >= 2)
                        this.board.showEffect(100 * this.chainCount, this.board.shooter.getX() + 70, this.board.shooter.getY() + 50);

                    if (this.chainCount > this.maxChain)
                        this.maxChain = this.chainCount;

                    this.chainCount = 0;
                }
            }
            else
            {
                if (this.chainCount >= 2)
                    this.board.showEffect(100 * this.chainCount, this.board.shooter.getX() + 70, this.board.shooter.getY() + 50);

                if (this.chainCount > this.maxChain)
                    this.maxChain = this.chainCount;

                this.chainCount = 0;
            }
        }

        return subChain.size;
    }

    public final int getMaxChain()
    {
        return this.maxChain;
    }

    public final int getBigChainCount()
    {
        return this.bigChainCount;
    }

}
