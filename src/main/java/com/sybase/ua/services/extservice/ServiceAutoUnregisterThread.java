package com.sybase.ua.services.extservice;

/**
 * A thread that unregisters an unreferenced service once its grace period is over.
 * The agent creates and runs it; the service interfaces only keep track of it.
 */
public class ServiceAutoUnregisterThread extends Thread {
}
