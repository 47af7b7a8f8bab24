/*
 * Callbacks for the start, the end and the failure of a load.
 */
package unnamed;

interface LoadListener
{
	void onLoadStart ();

	void onLoadEnd ();

	void onError (Exception e);
}
