package com.velvinex.hrtdoctor.model;

/**
 * Medicine line of a prescription cart.
 */
public class ChufangYaopin {
}
