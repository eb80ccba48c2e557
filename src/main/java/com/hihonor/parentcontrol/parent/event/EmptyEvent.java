/*
 * Event with no payload beyond the inherited timestamp.
 */
package com.hihonor.parentcontrol.parent.event;

public class EmptyEvent extends BaseEvent {
}
