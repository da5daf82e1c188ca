/*
 * Checks the forgot-password screen that the landing screen opens. A matching username and email
 * gets a new password stored in the backend state, while a mismatched email leaves the password
 * unchanged. A reply that is not an answer shows the network message, and a malformed email is
 * refused before any mail goes out.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForgotPasswordTest extends AppTest {

	private ForgotPasswordActivity open() {
		LandingActivity landing = startApp(LandingActivity.class);
		click(landing, R.id.forgot);
		return follow(ForgotPasswordActivity.class);
	}

	private void send(ForgotPasswordActivity forgot, String username, String email) {
		type(forgot, R.id.username, username);
		// The email goes into the field whose id is password.
		type(forgot, R.id.password, email);
		click(forgot, R.id.login);
	}

	@Test
	public void theUsersOwnEmailGetsANewPassword() {
		ForgotPasswordActivity forgot = open();
		send(forgot, "sari", "sari@wulan-properti.example");
		waitFor("the answer", () -> toast() != null && toast().startsWith("A new password was sent"));
		assertNotEquals("sari1234", state.userByName("sari").password);
	}

	@Test
	public void anotherEmailIsRefused() {
		ForgotPasswordActivity forgot = open();
		send(forgot, "sari", "budi@santoso-niaga.example");
		waitFor("the refusal", () -> toast() != null && toast().startsWith("This username and email do not match"));
		assertEquals("sari1234", state.userByName("sari").password);
	}

	@Test
	public void aReplyThatIsNoAnswerShowsTheNetworkMessage() {
		// The endpoint now returns plain text that is not the expected answer.
		backend.on("/rest_noauth/user-hipminet/forgot_password.json", r -> "Service Unavailable");
		ForgotPasswordActivity forgot = open();
		send(forgot, "sari", "sari@wulan-properti.example");
		waitFor("the message", () -> NETWORK_PROBLEM.equals(toast()));
		// The typed username stays in its field after the failure.
		assertEquals("sari", text(forgot, R.id.username));
	}

	@Test
	public void malformedEmailIsRefusedBeforeSending() {
		ForgotPasswordActivity forgot = open();
		send(forgot, "sari", "sari-at-example");
		// No wait is used: the refusal shows during the click itself, before any request, and no
		// mail is recorded.
		assertEquals("Please enter a valid email address", toast());
		assertTrue(state.mail.isEmpty());
	}
}
