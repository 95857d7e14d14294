/* Stand-in for androidx.work's generated Room database: the library code here only stores an instance. */
package androidx.work.impl;

public class WorkDatabase_Impl {
}
