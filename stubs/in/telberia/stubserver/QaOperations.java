// Part of the stand-in for the app's server: the operations of one area of the app.
package in.telberia.stubserver;

class QaOperations {

	static void register(StubServer server) {
	}
}
