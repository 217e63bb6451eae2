/*
 * Carries only a public status flag, false until assigned.
 */
package com.obnelia.yuerdashi.master.entity;

public class UpdataMenu {
    public boolean status;
}
