package com.obnelia.yuerdashi.model;

/**
 * The data of a register answer. Callers only check that it is there.
 */
public class Register {
}
