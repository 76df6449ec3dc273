// Plain stand-in for Amazon GameCircle (AmazonGamesStatus), not the real SDK.
package com.amazon.ags.api;

public class AmazonGamesStatus {
}
