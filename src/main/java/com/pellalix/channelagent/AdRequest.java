package com.pellalix.channelagent;

/**
 * An advert asked for by the script (Accessor.Advert). No agent reads its fields.
 */
public class AdRequest {
}
