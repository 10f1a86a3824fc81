package body;

/**
 * Body of a request whose method carries one (see Connection.Method.hasBody()).
 */
public class RequestBody {
}
