import broker.mail.FormMailBox;
import java.nio.file.Files;
import java.nio.file.Path;
import org.springframework.mail.javamail.JavaMailSenderImpl;

// Mails a PDF as a leerovereenkomst.
// Arguments: host port to referentienummer studentNaam moduleNaam pdf-file
public class SendAgreement {
    public static void main(String[] args) throws Exception {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost(args[0]);
        sender.setPort(Integer.parseInt(args[1]));
        new FormMailBox(sender, "bureau@example.org")
                .sendCustomAgreementMail(args[2], args[3], args[4], args[5], Files.readAllBytes(Path.of(args[6])));
    }
}
