/*
 * One listener type that can be registered for both the success and the failure callback.
 */
package app.tasks;

interface SuccessAndFailureListener extends OnSuccessListener<Object>, OnFailureListener {
}
