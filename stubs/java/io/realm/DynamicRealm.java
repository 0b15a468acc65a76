// Stand-in for the Realm database (io.realm), written for this app: only the type a migration takes.
package io.realm;

/**
 * Empty, unlike Realm's class with schema and object access.
 */
public class DynamicRealm {
}
