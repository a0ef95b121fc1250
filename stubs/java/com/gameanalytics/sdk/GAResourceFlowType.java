// Replacement for the GameAnalytics SDK (stubs/): whether a resource is gained or spent; not the real SDK.
package com.gameanalytics.sdk;

public enum GAResourceFlowType
{
	Source,
	Sink
}
