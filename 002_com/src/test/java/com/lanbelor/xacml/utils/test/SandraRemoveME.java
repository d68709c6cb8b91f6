/*
 * Manual check that reads a policy set from a local file, converts it to an OpenSAML object and
 * prints its description. It then wraps the same root element into a new policy set through
 * PolicyUtils and prints the serialized document. Any Throwable, including a failed cast or a
 * missing file, is caught at the end and only has its stack trace printed.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.xacml.utils.PolicyUtils;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.File;

import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SandraRemoveME {

	
	@Test
	public void testSandra() {
		try {
			DefaultBootstrap.bootstrap();
			XmlReader read = new XmlReader();
			Document doc = read.read(new File("/Users/tester/Downloads/m.xml"));
			XMLObject obj = SAML2Utils.fromElement(doc.getDocumentElement());
			if (obj == null) {
				// A null conversion result becomes an IllegalAccessError, which the outer catch
				// then prints like any other error.
				throw new IllegalAccessError();
			} else {
				PolicySetType pst = (PolicySetType)obj;
				
				System.out.println(pst.getDescription().getValue());
				
				ArchiveLogMessage l = new ArchiveLogMessage(new Action("TESTER"), "TESTER","TESTER");
				PolicyUtils pu = new PolicyUtils(l);
				System.out.println(doc.getDocumentElement().getClass().getName());
				// This overload takes the child elements, an id, a description and a combining
				// algorithm, in that order.
				Document xmlPolicySet = pu.createPolicySet(new Element[] { doc.getDocumentElement() },
						"O1.13170511305211-1.2.3.4.5.1.1000.901.1.1.3.1", "Description of O1.13170511305211-1.2.3.4.5.1.1000.901.1.1.3.1", 
						"urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides" );
				
				new XmlSerializer().serialize(xmlPolicySet, System.out);

				
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}


}
