/*
 * Tests FormMailBox.sendCustomAgreementMail against GreenMail's test SMTP server, which a real
 * JavaMailSenderImpl is pointed at. Received messages are checked for subject, sender, recipient,
 * body text and PDF attachment, and blank or unparsable recipients must yield no message.
 */
package broker.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mail.javamail.JavaMailSenderImpl;

class FormMailBoxTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    private static final byte[] PDF = "%PDF-1.4".getBytes();

    private final JavaMailSenderImpl sender = new JavaMailSenderImpl();
    /**
     * Field initialisers run before the constructor body, so the mail box gets the sender before
     * host and port are set; that works because both share the same sender object and nothing is
     * sent until a test runs.
     */
    private final FormMailBox mailBox = new FormMailBox(sender, "bureau@example.org");

    FormMailBoxTest() {
        sender.setHost("127.0.0.1");
        sender.setPort(ServerSetupTest.SMTP.getPort());
    }

    @Test
    void mailsTheAgreementWithFallbacksForBlankNameAndModule() throws Exception {
        mailBox.sendCustomAgreementMail("an@example.org", "AB12", "An", "Informatica", PDF);
        // A whitespace-only name and a null module; the check on received[1] expects the fallbacks
        // "student" and "je uitwisseling".
        mailBox.sendCustomAgreementMail("an@example.org", "AB12", " ", null, PDF);
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals("Je leerovereenkomst - AB12", received[0].getSubject());
        assertEquals("bureau@example.org", received[0].getFrom()[0].toString());
        assertEquals("an@example.org", received[0].getAllRecipients()[0].toString());
        // The top-level content is a mixed multipart: part 0 holds the body text and part 1 the
        // attachment.
        MimeMultipart mixed = (MimeMultipart) received[0].getContent();
        assertTrue(text(mixed).matches("(?s)Beste An,.*Informatica.*"));
        BodyPart attachment = mixed.getBodyPart(1);
        assertEquals("leerovereenkomst-AB12.pdf", attachment.getFileName());
        assertTrue(attachment.isMimeType("application/pdf"));
        assertArrayEquals(PDF, attachment.getInputStream().readAllBytes());
        assertTrue(text((MimeMultipart) received[1].getContent()).matches("(?s)Beste student,.*je uitwisseling.*"));
    }

    private static String text(MimeMultipart mixed) throws Exception {
        // The body text is the first part of the multipart nested in part 0.
        return (String) ((MimeMultipart) mixed.getBodyPart(0).getContent()).getBodyPart(0).getContent();
    }

    @Test
    void sendsNothingToABlankRecipient() {
        // Null, empty and whitespace-only recipients all count as blank.
        for (String to : new String[] {null, "", " \t"}) {
            mailBox.sendCustomAgreementMail(to, "AB12", "An", "Informatica", PDF);
        }
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void sendsNothingAndDoesNotThrowForAnUnparsableAddress() {
        // The doubled at-sign and dots make the address unparsable.
        mailBox.sendCustomAgreementMail("an@@example..org", "AB12", "An", "Informatica", PDF);
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
