package tpc.mobile.inspectores.services.core;

public class ServiceParam {

}
