package tpc.mobile.inspectores.db;

/**
 * Marks a model class that is stored in ParkingDB under a key of type K.
 */
public interface DBObject<K> {

}
