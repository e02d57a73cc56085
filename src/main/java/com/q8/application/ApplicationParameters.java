/*
 * Immutable holder for four integer settings: a segment size and threshold, and a normal and an
 * extended route search radius. Each is set once in the constructor and only read back through the
 * getters.
 */
package com.q8.application;

public class ApplicationParameters
{
    private int routeSearchExtendedRadius;
    private int routeSearchNormalRadius;
    private int segmentSize;
    private int segmentThreshold;

    /**
     * The arguments come in a different order from the field declarations, so callers must pass
     * the two segment values before the two radii.
     */
    public ApplicationParameters(int segmentSize, int segmentThreshold, int routeSearchNormalRadius, int routeSearchExtendedRadius)
    {
        this.segmentSize = segmentSize;
        this.segmentThreshold = segmentThreshold;
        this.routeSearchNormalRadius = routeSearchNormalRadius;
        this.routeSearchExtendedRadius = routeSearchExtendedRadius;
    }

    public int getRouteSearchExtendedRadius()
    {
        return this.routeSearchExtendedRadius;
    }

    public int getRouteSearchNormalRadius()
    {
        return this.routeSearchNormalRadius;
    }

    public int getSegmentSize()
    {
        return this.segmentSize;
    }

    public int getSegmentThreshold()
    {
        return this.segmentThreshold;
    }
}
