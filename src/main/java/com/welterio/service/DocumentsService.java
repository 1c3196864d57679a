/*
 * Exposes nine XML endpoints under /documents, each a thin wrapper around a single DocumentsDao
 * call. GET handlers give the injected uriInfo and header fields to a new DAO and return its
 * result. The two POST handlers receive the same context as method parameters, pass a trimmed XML
 * body to the DAO, and then read back the modified rows. Caught failures become a Rows or Items
 * failure message built from the exception text, so the caller gets an XML answer instead of an
 * error status.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.DocumentsDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new DocumentsDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/documents")
public class DocumentsService {

	static Log logger = LogFactory.getLog(DocumentsService.class);
	/**
	 * Filled in by the JAX-RS runtime for the current request. No GET handler declares parameters
	 * of its own, so this is the only way path and query values such as {id} reach the DAO.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDocumentsRows() {
    	Rows rows = null;
        try {
			rows = new DocumentsDao(uriInfo,header).getDocumentsRows();
		} catch (AuthenticationException ae) {
			// Caught ahead of the general branch, so authentication failures skip logger.info and
			// only print their stack trace to standard error before the failure message is built.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Catches every other exception, checked or unchecked. The message is appended with no
			// separator, and a null getMessage() becomes the text null, giving the log line Error
			// calling getDocumentsRows()null.
			logger.info("Error calling getDocumentsRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items, not Rows, so both failure branches use getFailedItemMessage to match the
	 * declared response type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getDocumentsForm(){
		Items items = null;
		try {
			items = new DocumentsDao(uriInfo,header).getDocumentsForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDocumentsRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Runs the same DAO method as /rows. Any narrowing to one record by {id} can only come from
	 * the DAO reading uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDocumentsRecord() {
    	Rows rows = null;
        try {
			rows = new DocumentsDao(uriInfo,header).getDocumentsRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDocumentsRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDocumentsUpdate() {
    	Rows rows = null;
        try {
			rows = new DocumentsDao(uriInfo,header).getDocumentsRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDocumentsUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Declares no parameters, so filter criteria can only come from the path or query string
	 * carried in uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getDocumentsRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new DocumentsDao(uriInfo,header).getDocumentsByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getDocumentsRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getDocumentsSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new DocumentsDao(uriInfo,header).getDocumentsSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getDocumentsRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDocumentsRowDeleted() {
    	Rows rows = null;
        try {
			rows = new DocumentsDao(uriInfo,header).getDocumentsRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDocumentsRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * URL-encoded variant: the XML is read from the form field named body, and the request context
	 * arrives as method parameters rather than through the fields.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postDocuments(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		// Order matters on this one instance: the XML is set first, the container post runs
    		// second, and the modified rows are read last from the same DAO.
    		DocumentsDao dao = new DocumentsDao(info, headers);
			// trim() strips surrounding whitespace, so a body of two spaces, <rows/> and a newline
			// is passed on as <rows/>. A missing body field leaves body null, and the
			// NullPointerException escapes because only AuthenticationException and DaoException
			// are caught.
			dao.setPostXml(body.trim());
			dao.postDocumentsContainer();
			rows = dao.getDocumentsRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart variant of /post. Jersey's FormDataParam extracts the part named body as a String,
	 * and the rest of the flow is identical.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataDocuments(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		DocumentsDao dao = new DocumentsDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postDocumentsContainer();
			rows = dao.getDocumentsRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
