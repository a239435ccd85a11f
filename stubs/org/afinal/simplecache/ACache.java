/*
 * Stand-in for afinal's ACache (org.afinal.simplecache, a cache library no registry serves): the
 * old flow's SelectFood only declares a field of this type and calls none of its members.
 */
package org.afinal.simplecache;

public class ACache {
}
